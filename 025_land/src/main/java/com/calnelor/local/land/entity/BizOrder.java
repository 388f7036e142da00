/*
 * Entity for a business order that MyBatis-Plus maps to the oqs_jcCrland_bizOrder table, holding
 * seller, purchaser, amounts, invoice details and original-invoice data for red reversal. Lombok
 * generates its accessors, and equals, hashCode and toString include the fields inherited from
 * BaseEntity. Its insert() override runs the parent's insert and then fills the system fields with
 * defaults.
 */
package com.calnelor.local.land.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.math.BigDecimal;

/**
 * Because callSuper is true, two orders with equal fields here but different BaseEntity fields are
 * not equal.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@TableName("oqs_jcCrland_bizOrder")
public class BizOrder extends BaseEntity {

    @TableField("sellerName")
    private String sellerName; // 销方名称

    @TableField("sellerTaxNo")
    private String sellerTaxNo; // 销方税号

    @TableField("salesbillType")
    private String salesbillType; // 销售单类型

    @TableField("salesbillNo")
    private String salesbillNo; // 销售单号

    @TableField("amountWithTax")
    private BigDecimal amountWithTax; // 订单金额（含税）

    @TableField("amountWithoutTax")
    private BigDecimal amountWithoutTax; // 不含税金额

    @TableField("taxAmount")
    private BigDecimal taxAmount; // 税额

    @TableField("invoiceType")
    private String invoiceType; // 发票类型

    private String status; // 状态

    private String remark; // 备注

    @TableField("purchaserName")
    private String purchaserName; // 购方名称

    @TableField("purchaserTaxNo")
    private String purchaserTaxNo; // 购方税号

    @TableField("purchaserAddress")
    private String purchaserAddress; // 购方地址

    @TableField("purchaserTel")
    private String purchaserTel; // 购方电话

    @TableField("purchaserBankName")
    private String purchaserBankName; // 购方银行名称

    @TableField("purchaserBankAccount")
    private String purchaserBankAccount; // 购方银行账号

    @TableField("sellerBankName")
    private String sellerBankName; // 销方银行名称

    @TableField("sellerBankAccount")
    private String sellerBankAccount; // 销方银行账号

    @TableField("sellerAddress")
    private String sellerAddress; // 销方地址

    @TableField("sellerTel")
    private String sellerTel; // 销方电话

    @TableField("cashierName")
    private String cashierName; // 收款人名称

    @TableField("checkerName")
    private String checkerName; // 复核人名称

    @TableField("invoicerName")
    private String invoicerName; // 开票人名称

    @TableField("originCode")
    private String originCode; // 原蓝票code

    @TableField("originInvoiceNo")
    private String originInvoiceNo; // 原蓝票号

    @TableField("originInvoiceCode")
    private String originInvoiceCode; // 原蓝票代码

    @TableField("redReason")
    private String redReason; // 红冲原因

    @TableField("redNotification")
    private String redNotification; // 红字信息表编号

    @TableField("originInvoiceType")
    private String originInvoiceType; // 原蓝发票类型

    /**
     * Kept as text, so no date parsing or format check happens here.
     */
    @TableField("originPaperDrawDate")
    private String originPaperDrawDate; // 原蓝开票日期

    @TableField("taxInvoiceSource")
    private String taxInvoiceSource; // 发票来源

    @TableField("compareStatus")
    private String compareStatus; // 比对状态

    @TableField("message")
    private String message; // 异常信息

    // 填充系统字段默认值
    @Override
    public void insert() {
        // The parent's insert() runs first; the system-field assignments below are made on this
        // object after it returns.
        super.insert();
        this.setSysProfile("");
        // The version starts at zero.
        this.setSysVer(0L);
        // Every instance gets this same fixed entity-class identifier.
        this.setSysEntityClass(1821788683895386113L);
        // Operate time is epoch milliseconds at the moment insert() runs.
        this.setSysOperateTime(System.currentTimeMillis());
        // A zero byte marks the record as not deleted.
        this.setSysDeleted((byte) 0);
    }
}
