/*
 * Aliyun client exception whose message constructor stores a shared out-of-service flag and
 * message in static volatile fields, while the no-argument constructor leaves them alone.
 */
package com.calnelor.apollo.oss.exception;

import com.aliyun.oss.ClientException;

/**
 * 阿里云异常
 */
public class OssException extends ClientException {
    public static volatile Boolean IS_OSS_IN_SERVICE = true;
    public static volatile String EXCEPTION_MESSAGE = "";

    public OssException() {
    }

    public OssException(String message) {
        super(message);
        IS_OSS_IN_SERVICE = false;
        EXCEPTION_MESSAGE = message;
    }

    /**
     * Writes only when the flag is false, restoring the in-service state and an empty message.
     */
    public static void reset(){
        if (!IS_OSS_IN_SERVICE){
            EXCEPTION_MESSAGE = "";
            IS_OSS_IN_SERVICE = true;
        }
    }
}
