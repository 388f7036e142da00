/*
 * Packs a local file into a sealed upload message, hands it to the response handler and then
 * deletes the file. The file's bytes, name, size, extension and a digest go into a FileWrap
 * payload. A header carries the sender id from client configuration, the action name and a map of
 * file name, type, FTP user and destination user.
 */
package com.calnelor.apollo.client.base.transport.fileupload.utils;

import com.calnelor.apollo.client.base.api.helpers.ResponseHandler;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.FileWrap;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.IOUtil;
import com.calnelor.apollo.utils.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferUtil {

    private static final Logger logger = LoggerFactory.getLogger(FileTransferUtil.class);
    private static ClientConfig clientConfig = ClientConfig.getConfig();

    public static boolean doTransferFile(File zipFile, String desUserId) throws Exception {
        // A one-element array serves as a mutable result. It stays true when zipFile is null, so a
        // null file counts as success even though nothing is sent.
        final boolean[] flag = {true};
        try {
            if(null != zipFile) {
                FileWrap fileWrap = new FileWrap();

                byte[] fileBytes = IOUtil.changeFileToByte(new FileInputStream(zipFile));
                fileWrap.setFileBytes(fileBytes);
                fileWrap.setFileName(zipFile.getName());
                fileWrap.setFileSize(zipFile.length());
                // The type keeps the dot, so "logs.zip" gives ".zip". A name with no dot makes
                // lastIndexOf return -1, substring throws, and the method returns false.
                fileWrap.setFileType(zipFile.getName().substring(zipFile.getName().lastIndexOf(".")
                        , zipFile.getName().length()));
                // The digest input is the file name string, not the file bytes.
                String fileMD5 = MD5Util.getHexMD5Str(fileWrap.getFileName(), 16);

                fileWrap.setFileMd5(fileMD5);

                Map<String, String> headerMap = new HashedMap();
                headerMap.put("fileName", fileWrap.getFileName());
                headerMap.put("type", fileWrap.getFileType());
                headerMap.put("ftpUser", clientConfig.getProperty("ftp.userId"));
                headerMap.put("desUserId", desUserId);
                SealedMessage.Header header = new SealedMessage.Header(clientConfig.getProperty("client.userId")
                        , "clientUploadFile", headerMap);
                header.setType("file");
                SealedMessage.Payload payload = new SealedMessage.Payload(fileWrap);

                SealedMessage message = new SealedMessage(header, payload);

                ResponseHandler.handler(message);
            }
        } catch (Exception e) {
            logger.error(ErrorUtil.getStackMsg(e));
            flag[0] = false;
        } finally {
            if(null != zipFile) {
                // Runs whether sending succeeded or failed, so the file is always removed.
                zipFile.delete();
            }
        }
        return flag[0];
    }

}
