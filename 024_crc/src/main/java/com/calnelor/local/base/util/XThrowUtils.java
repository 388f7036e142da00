package com.calnelor.local.base.util;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class XThrowUtils {

    public static Throwable getRootThrowable(Throwable throwable) {
        Throwable root = ExceptionUtils.getRootCause(throwable);
        return root == null ? throwable : root;
    }
}
