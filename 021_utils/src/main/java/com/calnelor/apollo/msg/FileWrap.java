package com.calnelor.apollo.msg;

import java.io.Serializable;

/**
 * 文件传输包装：文件字节、文件名、类型、MD5、大小
 */
public class FileWrap implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] fileBytes;
    private String fileName;
    private String fileType;
    private String fileMd5;
    private long fileSize;

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public void setFileBytes(byte[] fileBytes) {
        this.fileBytes = fileBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
