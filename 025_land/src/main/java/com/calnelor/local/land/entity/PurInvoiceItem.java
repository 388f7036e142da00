/*
 * Maps one row of table pur_invoice_item to an object through MyBatis-Plus annotations, with each
 * field bound to an explicitly named column, mixing snake_case and camelCase.
 */
package com.calnelor.local.land.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.ToString;

import java.math.BigDecimal;

@Data
@ToString(callSuper = true)
@TableName("pur_invoice_item")
public class PurInvoiceItem {
    /**
     * On insert, MyBatis-Plus's identifier generator fills a null id.
     */
    @TableId(value = "id", type = IdType.ASSIGN_ID)
    private Long id;

    //发票编号
    @TableField("invoice_no")
    private String invoiceNo;

    //发票代码
    @TableField("invoice_Code")
    private String invoiceCode;

    //项目名称
    @TableField("itemName")
    private String itemName;

    @TableField("itemSpec")
    //型号
    private String itemSpec;

    //项目单位
    @TableField("quantityUnit")
    private String quantityUnit;

    //项目数量
    @TableField("quantity")
    private BigDecimal quantity;

    //商品税收分类代码
    @TableField("goodsTaxNo")
    private String goodsTaxNo;

    @TableField("taxRate")
    //税率
    private BigDecimal taxRate;

    /**
     * Generated equals compares BigDecimal with scale, so amounts 1.0 and 1.00 make two items
     * unequal.
     */
    @TableField("amountWithTax")
    //金额合计（含税）
    private BigDecimal amountWithTax;

    //无税金额
    @TableField("amountWithoutTax")
    private BigDecimal amountWithoutTax;

    //税额
    @TableField("taxAmount")
    private BigDecimal taxAmount;

    //单价
    @TableField("unitPrice")
    private BigDecimal unitPrice;

    @TableField("deductions")
    private BigDecimal deductions;

    @TableField("taxPre")
    private String taxPre;

    //优惠政策说明
    @TableField("taxPreCon")
    private String taxPreCon;

    //零税率标识
    @TableField("zeroTax")
    private String zeroTax;

    /**
     * No automatic fill is declared, so callers must set both timestamps themselves.
     */
    @TableField("create_time")
    private Long createTime;

    @TableField("update_time")
    private Long updateTime;
}
