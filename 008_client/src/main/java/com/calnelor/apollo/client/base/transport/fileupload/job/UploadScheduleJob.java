package com.calnelor.apollo.client.base.transport.fileupload.job;

import com.calnelor.apollo.client.base.transport.fileupload.utils.FileTransferUtil;
import com.calnelor.apollo.client.base.transport.fileupload.utils.FileUtils;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.MD5Util;
import com.calnelor.apollo.utils.ZipUtil;

import java.io.File;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadScheduleJob implements Job {

    private static final Logger logger = LoggerFactory.getLogger(UploadScheduleJob.class);
    private static ClientConfig clientConfig=ClientConfig.getConfig();
    private String DEFAULT_UPLOAD_DES_USER=null;
    private static int FILE_MAX_LEN=12*1024*1024;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        DEFAULT_UPLOAD_DES_USER=clientConfig.getProperty("default.upload.des.user");
        if(StringUtils.isEmpty(DEFAULT_UPLOAD_DES_USER)){
            return;
        }
        String scanDir=clientConfig.getProperty("scanDir");
        if(StringUtils.isEmpty(scanDir)){
            return;
        }
        File file=new File(scanDir);
        if(!file.exists()){
            file.mkdirs();
        }
        File[] files=file.listFiles();
        if(ArrayUtils.isEmpty(files)){
            return;
        }
        String uploadTxtPath=scanDir+File.separator+"important.txt";
        Set<String> set= FileUtils.readFileByLines(uploadTxtPath);
        try {
            for (int i = 0; i < files.length; i++) {
                if(null!=files[i]){
                    String fileNameMd5=MD5Util.getHexMD5Str(files[i].getName(),16);
                    if(!set.contains(fileNameMd5)&&!"important.txt".equals(files[i].getName())){
                        File zipFile=  ZipUtil.doZip(files[i].getPath());
                        if(zipFile.length()>FILE_MAX_LEN||FileTransferUtil.doTransferFile(zipFile, DEFAULT_UPLOAD_DES_USER)){
                            FileUtils.appendWrite(uploadTxtPath,fileNameMd5);
                            FileUtils.appendWrite(uploadTxtPath,MD5Util.getHexMD5Str(files[i].getName()+".zip",16));
                            set.add(fileNameMd5);
                        }
                    }
                }
            }
        }catch (Exception e){
            logger.error(ErrorUtil.getStackMsg(e));
        }
    }



}
