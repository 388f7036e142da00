/*
 * Mutable bean holding five string fields, zsend, zreceive, zinterface, zrequestNo and zstatus.
 * Each field has a plain getter and setter with no checks, so any field may be null until it is
 * set.
 */
package com.calnelor.apollo.client.pojo;

/**
 * Only the implicit no-argument constructor exists, so instances start empty and are filled
 * through the setters.
 */
public class ReturnBackBody {
    private String zsend;
    private String zreceive;
    private String zinterface;
    private String zrequestNo;
    private String zstatus;

    public String getZsend() {
        return zsend;
    }

    public void setZsend(String zsend) {
        this.zsend = zsend;
    }

    public String getZreceive() {
        return zreceive;
    }

    public void setZreceive(String zreceive) {
        this.zreceive = zreceive;
    }

    public String getZinterface() {
        return zinterface;
    }

    public void setZinterface(String zinterface) {
        this.zinterface = zinterface;
    }

    public String getZrequestNo() {
        return zrequestNo;
    }

    public void setZrequestNo(String zrequestNo) {
        this.zrequestNo = zrequestNo;
    }

    public String getZstatus() {
        return zstatus;
    }

    public void setZstatus(String zstatus) {
        this.zstatus = zstatus;
    }


}
