/*
 * Base persistence record shared by the stat_inv and bill upload entities. MyBatis-Plus
 * annotations map each field to an upper-case column, and subclasses add their table name and
 * extra columns. Setters return this for chaining, but the return type is StatInvAbstractEntity.
 * In a chain, any subclass setter must therefore come before a base setter or be reached through a
 * cast. toString renders the entity as JSON.
 */
package com.calnelor.local.crc.commons.domain;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * <pre>
 *     系统接收 事件 实体类
 * </pre>
 */
public class StatInvAbstractEntity implements Serializable {

    private static final long serialVersionUID = 1645114877990936855L;

    /**
     * With IdType.AUTO, the database generates the key on insert instead of the application
     * supplying it.
     */
    @TableId(value = "ID", type = IdType.AUTO)
    private Long id;

    @TableField("TRACE_ID")
    private String traceId;

    /**
     * retryCount is a boxed Integer, so an unset count is null rather than zero; code that
     * increments it must handle that case.
     */
    @TableField("RETRY_COUNT")
    private Integer retryCount;

    @TableField("INVOICE_NO")
    private String invoiceNo;

    @TableField("INVOICE_CODE")
    private String invoiceCode;

    @TableField("CODE")
    private String code;

    @TableField("MESSAGE")
    private String message;

    /**
     * Year, month and day are kept as separate string columns next to the full timeStamp, and
     * nothing here keeps them consistent with it.
     */
    @TableField("YEAR")
    private String year;

    @TableField("MONTH")
    private String month;

    @TableField("DAY")
    private String day;

    /**
     * LocalDateTime carries no time zone, so the value is stored as local wall-clock time.
     */
    @TableField("TIME_STAMP")
    private LocalDateTime timeStamp;

    @Override
    public String toString() {
        // fastjson serializes through the getters, so subclass fields appear as well, and fields
        // that are null are left out of the output.
        return JSON.toJSONString(this);
    }

    public StatInvAbstractEntity setId(final Long id) {
        this.id = id;
        return this;
    }

    public StatInvAbstractEntity setTraceId(final String traceId) {
        this.traceId = traceId;
        return this;
    }

    public StatInvAbstractEntity setRetryCount(final Integer retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public StatInvAbstractEntity setInvoiceNo(final String invoiceNo) {
        this.invoiceNo = invoiceNo;
        return this;
    }

    public StatInvAbstractEntity setInvoiceCode(final String invoiceCode) {
        this.invoiceCode = invoiceCode;
        return this;
    }

    public StatInvAbstractEntity setCode(final String code) {
        this.code = code;
        return this;
    }

    public StatInvAbstractEntity setMessage(final String message) {
        this.message = message;
        return this;
    }

    public StatInvAbstractEntity setYear(final String year) {
        this.year = year;
        return this;
    }

    public StatInvAbstractEntity setMonth(final String month) {
        this.month = month;
        return this;
    }

    public StatInvAbstractEntity setDay(final String day) {
        this.day = day;
        return this;
    }

    public StatInvAbstractEntity setTimeStamp(final LocalDateTime timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }

    public Long getId() {
        return id;
    }

    public String getTraceId() {
        return traceId;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public LocalDateTime getTimeStamp() {
        return timeStamp;
    }
}
