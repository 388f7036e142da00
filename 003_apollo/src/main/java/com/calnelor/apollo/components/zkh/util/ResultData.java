/*
 * Holds a response message and a response flag as two mutable String fields, each with a plain
 * getter and setter and no validation.
 */
package com.calnelor.apollo.components.zkh.util;

public class ResultData {

   /**
    * Both fields stay null until their setters are called.
    */
   private String responseMessage;
   private String responseFlag;

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getResponseFlag() {
        return responseFlag;
    }

    public void setResponseFlag(String responseFlag) {
        this.responseFlag = responseFlag;
    }
}
