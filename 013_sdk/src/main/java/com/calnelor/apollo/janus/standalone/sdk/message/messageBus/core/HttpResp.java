/*
 * Holds the outcome of one HTTP exchange for the message bus helpers: the status code, null until
 * set, and the response body as text.
 */
package com.calnelor.apollo.janus.standalone.sdk.message.messageBus.core;

public class HttpResp {
    private Integer httpStatus;
    private String respStr;

    public Integer getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(Integer httpStatus) {
        this.httpStatus = httpStatus;
    }

    public String getRespStr() {
        return respStr;
    }

    public void setRespStr(String respStr) {
        this.respStr = respStr;
    }
}
