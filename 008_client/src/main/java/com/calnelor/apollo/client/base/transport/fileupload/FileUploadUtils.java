package com.calnelor.apollo.client.base.transport.fileupload;

import com.calnelor.apollo.msg.FileWrap;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.MD5Util;

import org.apache.commons.lang3.StringUtils;

/**
 * RC上传文件
 *
 */
public class FileUploadUtils {
    private static volatile FileUploadUtils fileUploadUtils=null;



    public static FileUploadUtils getInstance(){
        if (null == fileUploadUtils) {
            synchronized (FileUploadUtils.class) {
                if (null == fileUploadUtils) {
                    fileUploadUtils = new FileUploadUtils();
                }
            }
        }
        return fileUploadUtils;
    }

    public void doUploadFileTask(SealedMessage.Header header, FileWrap fileWrap){

        SealedMessage.Payload payload = new SealedMessage.Payload(fileWrap);
        if(null!=fileWrap&&null!=fileWrap.getFileBytes()&&StringUtils.isBlank(fileWrap.getFileMd5())){
            fileWrap.setFileMd5(MD5Util.getHexMD5Str(new String(fileWrap.getFileBytes()), 16));
        }
        RcSendWrapper.doRc(new SealedMessage(header, payload));

    }

}
