package com.calnelor.apollo.components.zkh.bean;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 申请单主信息
 */
@Data
public class OrderMainParam {
    private String status;//开票方式
    private String purchaserInfoFill;//购方信息填写标识
    private String sellerInfoFill;//销方信息填写标识
    private String purchaserEmail;
    private String invoiceType;
    private String posDate;
    private String posNo;//结算单号
    private String remark;
    private String storeCode;
    private String originInvoiceNo;
    private String originInvoiceCode;
    private String businessBillType;
    private String ext1;
    private String ext2;
    private BigDecimal amountWithTax;//价税合计
    private List<OrderDetailsParam> details;
}
