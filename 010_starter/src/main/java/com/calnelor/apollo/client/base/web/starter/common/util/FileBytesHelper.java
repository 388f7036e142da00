package com.calnelor.apollo.client.base.web.starter.common.util;

import com.calnelor.apollo.utils.FileBytesUtil;

/**
 * 字节压缩与十六进制转换，方法同 021 的 FileBytesUtil
 */
public class FileBytesHelper extends FileBytesUtil {
}
