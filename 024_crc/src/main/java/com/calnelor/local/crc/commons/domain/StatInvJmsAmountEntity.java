/*
 * Adds a JMS code and message, mapped to JMS_CODE and JMS_MESSAGE, to what StatInvAmountEntity
 * holds; it names no table, so subclasses such as StatInvVerifyResultEntity supply one.
 */
package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.TableField;

public class StatInvJmsAmountEntity extends StatInvAmountEntity {

    @TableField("JMS_CODE")
    private String jmsCode;

    @TableField("JMS_MESSAGE")
    private String jmsMessage;

    /**
     * Both setters return this, so they chain in one expression.
     */
    public StatInvJmsAmountEntity setJmsCode(String jmsCode) {
        this.jmsCode = jmsCode;
        return this;
    }

    public StatInvJmsAmountEntity setJmsMessage(String jmsMessage) {
        this.jmsMessage = jmsMessage;
        return this;
    }

    public String getJmsCode() {
        return jmsCode;
    }

    public String getJmsMessage() {
        return jmsMessage;
    }

}
