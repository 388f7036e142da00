/*
 * Stores automatic auth requests as rows of t_auto_auth_request through MyBatis-Plus, with an
 * auto-increment id, dates kept as strings and a request count.
 */
package com.calnelor.local.crc.openapi.domain;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.calnelor.local.crc.commons.domain.InvoiceIdentity;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
@TableName("t_auto_auth_request")
public class InvoiceAutoAuthRequest extends InvoiceIdentity {

    @TableId(type = IdType.AUTO)
    private Long id;
    private String code;
    private String invoiceCode;
    private String invoiceNo;
    private String taxPeriod;
    private String createDate;
    private String lastUpdate;
    private Integer autoRequestCount;

    /**
     * Binds matching JSON keys with fastjson, then reads taxPeriod from the authTaxPeriod key,
     * whose name differs, and sets invoice code and number explicitly; a missing key leaves null
     * in that field.
     */
    public static InvoiceAutoAuthRequest of(JSONObject invoiceResult) {
        InvoiceAutoAuthRequest authResult = invoiceResult.toJavaObject(InvoiceAutoAuthRequest.class);
        authResult.setTaxPeriod(invoiceResult.getString("authTaxPeriod"));
        authResult.setInvoiceCode(invoiceResult.getString("invoiceCode"));
        authResult.setInvoiceNo(invoiceResult.getString("invoiceNo"));

        return authResult;
    }

}
