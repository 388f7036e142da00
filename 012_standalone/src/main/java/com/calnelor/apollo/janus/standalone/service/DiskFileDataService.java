/*
 * Declares saving and loading string data by trace id, by storage key, or by trace id with serial
 * number and file type. It also declares byte-buffer writes that return a long and ranged reads by
 * position and size.
 */
package com.calnelor.apollo.janus.standalone.service;

public interface DiskFileDataService {

    void setCommonpath(String commonPath);

    String save(String fileTraceId, String data);

    String loadByOssKey(String ossKey);

    String load(String traceId, String serialNumber, String fileType);

    long fileWrite(String fileId, byte[] buff, int len);

    String fileRead(String fileTraceId, long position, long size);
}
