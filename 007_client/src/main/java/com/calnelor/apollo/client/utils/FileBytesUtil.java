package com.calnelor.apollo.client.utils;

/**
 * 客户端包内的旧名，方法同 com.calnelor.apollo.utils.FileBytesUtil（jzlib 压缩、十六进制转换）
 */
public class FileBytesUtil extends com.calnelor.apollo.utils.FileBytesUtil {
}
