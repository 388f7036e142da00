/*
 * Wraps a single shared OSS client for storing files and byte arrays in one configured bucket and
 * returning their URLs. getInstance builds the wrapper lazily, reading endpoint, credentials,
 * bucket name and version from OSSConfig. uploadFile sends a local file in parallel parts and
 * reports failures instead of throwing them. uploadStream uploads from memory, and on its first
 * error rebuilds the client from fresh configuration and retries once. Both upload methods log and
 * post errors through ApolloDdingFactory.
 */
package com.calnelor.apollo.persistent.oss;

import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.internal.OSSUtils;
import com.aliyun.oss.model.CompleteMultipartUploadResult;
import com.aliyun.oss.model.PutObjectResult;
import com.aliyun.oss.model.UploadFileRequest;
import com.aliyun.oss.model.UploadFileResult;
import com.calnelor.apollo.config.OSSConfig;
import com.calnelor.apollo.logger.ApolloDdingFactory;
import com.calnelor.apollo.utils.ErrorUtil;

import java.io.ByteArrayInputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliOSSClient {
    private  static Logger logger = LoggerFactory.getLogger(AliOSSClient.class);

    private String bucketName;
    private static AliOSSClient aliOSSClient;
    /**
     * Volatile so a client swapped in by createOSSClient is seen by threads that read it outside
     * the lock.
     */
    private volatile OSSClient ossClient;
    private volatile String version;

    private AliOSSClient(){
         String endpoint = OSSConfig.getConfig().getProperty("aliyun.oss.endpoint",
                "http://oss-cn-hangzhou.aliyuncs.com/");
         String accessKeyId = OSSConfig.getConfig().getProperty("aliyun.oss.accessKeyId",
                "YOUR_ACCESS_KEY_ID");
         String accessKeySecret = OSSConfig.getConfig().getProperty("aliyun.oss.accessKeySecret",
                "YOUR_ACCESS_KEY_SECRET");
         bucketName=OSSConfig.getConfig().getProperty("aliyun.oss.bucketName",
                "imsc-dvlp-files");
         version=OSSConfig.getConfig().getProperty("aliyun.oss.version");
        this.ossClient=new OSSClient(endpoint, accessKeyId, accessKeySecret);
    }
    /**
     * Double-checked locking: the class lock is taken only while the instance is still null, so
     * configuration is read once per process.
     */
    public static AliOSSClient getInstance(){
        if (null==aliOSSClient) {
            synchronized (AliOSSClient.class) {
                if (null==aliOSSClient) {
                    aliOSSClient = new AliOSSClient();
                }
            }
        }
        return aliOSSClient;
    }

    /**
     * Returns null rather than throwing when any error occurs, after logging it and sending it as
     * a Dding notice. Callers must check for null.
     */
    public String uploadFile(String key, String uploadFile)
    {
        String uri=null;
        try {
            UploadFileRequest uploadFileRequest = new UploadFileRequest(bucketName, key);
            uploadFileRequest.setUploadFile(uploadFile);
            // Five threads upload 1 MiB parts, so a 10.5 MiB file becomes 11 parts. The checkpoint
            // lets an interrupted upload resume from finished parts.
            uploadFileRequest.setTaskNum(5);
            uploadFileRequest.setPartSize(1 * 1024 * 1024);
            uploadFileRequest.setEnableCheckpoint(true);
            UploadFileResult uploadResult = ossClient.uploadFile(uploadFileRequest);
            CompleteMultipartUploadResult multipartUploadResult =
                    uploadResult.getMultipartUploadResult();
            // Null when there is no multipart result or its location is blank.
            uri = null != multipartUploadResult && StringUtils.isNotBlank(multipartUploadResult.getLocation()) ? multipartUploadResult.getLocation() : null;
            logger.info(uploadFile+"~~~~~~~~~~~~~OSS文件地址:" + uri+"~~~~~~~~~~~~~~~~`");
        } catch (OSSException oe) {
            logger.error(ErrorUtil.getStackMsg(oe));
            ApolloDdingFactory.getFactory().sendDdingNotice(ErrorUtil.getStackMsg(oe));
        } catch (ClientException ce) {
            logger.error(ErrorUtil.getStackMsg(ce));
            ApolloDdingFactory.getFactory().sendDdingNotice(ErrorUtil.getStackMsg(ce));
        } catch (Throwable e) {
            logger.error(ErrorUtil.getStackMsg(e));
            ApolloDdingFactory.getFactory().sendDdingNotice(ErrorUtil.getStackMsg(e));
        }
        return uri;
    }
    /**
     * The URL is assembled locally from the endpoint and resource path, not read from the put
     * result. A failure in the retry is not caught and reaches the caller.
     */
    public String uploadStream(byte[] bytes,String fileName)
    {
        PutObjectResult ossURI=null;
        String uri=null;
        // Keeps the client used for this attempt, so the catch block can tell whether another
        // thread has already replaced it.
        OSSClient client = ossClient;
        try {
             ossURI= client.putObject(bucketName, fileName, new ByteArrayInputStream(bytes));
             uri = OSSUtils.determineFinalEndpoint(client.getEndpoint(), bucketName, client.getClientConfiguration()) + "/" + OSSUtils.determineResourcePath(bucketName, fileName, client.getClientConfiguration().isSLDEnabled());
        }catch (Exception e){
            logger.error(ErrorUtil.getStackMsg(e));
            ApolloDdingFactory.getFactory().sendDdingNotice(ErrorUtil.getStackMsg(e));
            // rebuild the client and retry once
            synchronized (this) {
                // Only rebuilds when no other thread swapped the client since this attempt began.
                // Otherwise the retry reuses the newer client, and concurrent failures trigger
                // only one rebuild.
                if (client == ossClient) {
                    createOSSClient();
                }
            }
            client = ossClient;
            ossURI= client.putObject(bucketName, fileName, new ByteArrayInputStream(bytes));
            uri = OSSUtils.determineFinalEndpoint(client.getEndpoint(), bucketName, client.getClientConfiguration()) + "/" + OSSUtils.determineResourcePath(bucketName, fileName, client.getClientConfiguration().isSLDEnabled());
        }
        logger.info(fileName+"~~~~~~~~~~~~~OSS文件地址:" + uri+"~~~~~~~~~~~~~~~~`");
        return uri;
    }
    /**
     * Re-reads all settings, so configuration changes take effect. The old client is shut down
     * only after the new one is published in ossClient.
     */
    private synchronized void createOSSClient(){
        OSSClient oldClient = ossClient;
            String endpoint = OSSConfig.getConfig().getProperty("aliyun.oss.endpoint",
                    "http://oss-cn-hangzhou.aliyuncs.com/");
            String accessKeyId = OSSConfig.getConfig().getProperty("aliyun.oss.accessKeyId",
                    "YOUR_ACCESS_KEY_ID");
            String accessKeySecret = OSSConfig.getConfig().getProperty("aliyun.oss.accessKeySecret",
                    "YOUR_ACCESS_KEY_SECRET");
            bucketName = OSSConfig.getConfig().getProperty("aliyun.oss.bucketName",
                    "imsc-dvlp-files");
            version = OSSConfig.getConfig().getProperty("aliyun.oss.version");
            ossClient = new OSSClient(endpoint, accessKeyId, accessKeySecret);
        // Null only if no client has been built yet.
        if(null!=oldClient){
            oldClient.shutdown();
        }
    }
}
