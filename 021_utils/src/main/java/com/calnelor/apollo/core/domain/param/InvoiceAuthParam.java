package com.calnelor.apollo.core.domain.param;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 发票认证请求参数, 其余字段原样转发
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class InvoiceAuthParam {

    private String xcode, customerNo, serialNo, invoiceCode, invoiceNo;

    @JsonAnySetter
    private Map<String, Object> others = new LinkedHashMap<>();

    public void setXcode(String xcode) { this.xcode = xcode; }
    public void setCustomerNo(String customerNo) { this.customerNo = customerNo; }
    public String getSerialNo() { return serialNo; }
    public String getInvoiceCode() { return invoiceCode; }
    public String getInvoiceNo() { return invoiceNo; }

    @JsonAnyGetter
    public Map<String, Object> getOthers() { return others; }
}
