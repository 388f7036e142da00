/*
 * Extends InvoiceIdentity with the turn-out type, amount and period, through hand-written
 * accessors and no validation.
 */
package com.calnelor.local.crc.openapi.domain;

import com.calnelor.local.crc.commons.domain.InvoiceIdentity;

/**
 * 转出请求
 */
public class TurnOutRequest extends InvoiceIdentity {
    /**
     * 转出类型
     */
    private Integer turnOutType;

    /**
     * 转出金额
     */
    private String turnOutAmount;

    /**
     * 所属期
     */
    private String turnOutPeriod;

    /**
     * The type is a boxed Integer, so it stays null until set.
     */
    public void setTurnOutType(Integer turnOutType) {
        this.turnOutType = turnOutType;
    }

    /**
     * The amount is kept as text, so any string or null is stored without a numeric check.
     */
    public void setTurnOutAmount(String turnOutAmount) {
        this.turnOutAmount = turnOutAmount;
    }

    public void setTurnOutPeriod(String turnOutPeriod) {
        this.turnOutPeriod = turnOutPeriod;
    }

    /**
     * 转出类型
     */
    public Integer getTurnOutType() {
        return this.turnOutType;
    }

    /**
     * 转出金额
     */
    public String getTurnOutAmount() {
        return this.turnOutAmount;
    }

    /**
     * 所属期
     */
    public String getTurnOutPeriod() {
        return this.turnOutPeriod;
    }
}
