/*
 * Serializable Lombok data holder for one sales bill header: request and response trace IDs,
 * upload and response status, seller and purchaser details, tax totals, original-invoice and
 * red-letter references, recipient contacts and three spare text slots.
 */
package com.calnelor.local.crc.openapi.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class SalesBillMain  implements Serializable {
    /**
     * Fixed so Java serialization can still read stored instances after the class is recompiled;
     * changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 4975137703971602096L;
    /**
     * Primitive long, so an unset id reads as 0 rather than null.
     */
    private long id;
    /**
     * 请求流水
     */
    private String traceId;
    /**
     * 响应流水
     */
    private String respTraceId;
    /**
     * 销项发票流水号
     */
    private String salesbillNo;
    /**
     * 上传状态
     */
    private String uploadStatus;
    /**
     * 响应处理状态
     */
    private String responseStatus;
    /**
     * 上传的失败原因
     */
    private String uploadRemark;
    /**
     * 销方编码
     */
    private String sellerNo;
    /**
     * 销方名称
     */
    private String sellerName;
    /**
     * 销方税号
     */
    private String sellerTaxNo;
    /**
     * 销方电话
     */
    private String sellerTel;
    /**
     * 销方地址
     */
    private String sellerAddress;
    /**
     * 销方开户银行
     */
    private String sellerBankName;
    /**
     * 销方银行账号
     */
    private String sellerBankAccount;
    /**
     * 购方编码
     */
    private String purchaserNo;
    /**
     * 购方名称
     */
    private String purchaserName;
    /**
     * 购方税号
     */
    private String purchaserTaxNo;
    /**
     * 购方电话
     */
    private String purchaserTel;
    /**
     * 购方地址
     */
    private String purchaserAddress;
    /**
     * 购方开户银行
     */
    private String purchaserBankName;
    /**
     * 购方银行账号
     */
    private String purchaserBankAccount;
    /**
     * 含税总金额
     */
    private BigDecimal amountWithTax;
    /**
     * 不含税总金额
     */
    private  BigDecimal amountWithoutTax;
    /**
     * 总税额
     */
    private BigDecimal taxAmount;
    /**
     * 红字通知单编号
     */
    private String redNotification;
    /**
     * 复核人
     */
    private String checkerName;
    /**
     * 收款人
     */
    private String cashierName;
    /**
     * 开票人
     */
    private String invoicerName;
    /**
     * 备注
     */
    private String remark;
    /**
     * 创建时间
     */
    private Date createdTime;
    /**
     * 更新时间
     */
    private Date updateTime;
    /**
     * 销项票类型
     */
    private String salesbillType;
    /**
     * 原销方发票号码
     */
    private String originInvoiceNo;
    /**
     * 原销方发票代码
     */
    private String originInvoiceCode;
    /**
     * 原销售票类型
     */
    private String originInvoiceType;
    /**
     * 原开票日期
     */
    private  String originPaperDrawDate;
    /**
     * 原票状态
     */
    private String status;
    /**
     * 计价方式
     */
    private int priceMethod;
    /**
     * 红字原因
     */
    private  String redReason;
    /**
     * Held as text, unlike the BigDecimal totals; this field and the next are separate properties,
     * each with its own generated accessors.
     */
    private String outerDiscountWithTax;
    private String outterDiscountWithTax;
    /**
     * 电子邮箱
     */
    private String receiveUserEmail;
    /**
     * 销项票类型
     */
    private  String invoiceType;
    /**
     * 销项票来源
     */
    private String taxInvoiceSource;
    /**
     * 关联编号
     */
    private String originCode;
    /**
     * 客户手机号码
     */
    private String receiveUserTel;
    /**
     * Free text slots that no shown code reads or writes.
     */
    private String ext1;
    private String ext2;
    private String ext3;

}
