package com.calnelor.apollo.utils;

/**
 * 旧名，方法同 FileBytesUtil（MsgUtils 使用）
 */
public class FileBytesHelper extends FileBytesUtil {
}
