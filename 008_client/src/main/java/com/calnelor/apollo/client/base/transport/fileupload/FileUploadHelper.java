package com.calnelor.apollo.client.base.transport.fileupload;

import com.calnelor.apollo.msg.FileWrap;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.IOUtil;
import com.calnelor.apollo.utils.MD5Util;

import java.io.File;
import java.io.FileInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件方式上传
 *
 */
public class FileUploadHelper {
    private static final Logger logger = LoggerFactory.getLogger(FileUploadHelper.class);

    public static FileWrap filePayLoad(File file){
        FileWrap fileWrap=null;
        try{
            fileWrap=new FileWrap();
            fileWrap.setFileBytes(IOUtil.changeFileToByte(new FileInputStream(file)));
            fileWrap.setFileName(file.getName());
            fileWrap.setFileSize(file.length());
            fileWrap.setFileType(file.getName().substring(file.getName().lastIndexOf("."), file.getName().length()));
            fileWrap.setFileMd5(MD5Util.getHexMD5Str(fileWrap.getFileName(), 16));
        }catch (Exception e){
            logger.error(ErrorUtil.getStackMsg(e));
        }

        return fileWrap;
    }
}
