/*
 * MyBatis-Plus entity for table oqs_jcCrland_compareBillInvoice, where each row pairs one
 * business-order line with one invoice line. Both sides are stored field by field: name, spec,
 * unit, quantity, unit price, amounts with and without tax, tax rate, tax amount and goods tax
 * number. A comparison result is stored alongside them. Lombok generates accessors, and equals,
 * hashCode and toString that also include BaseEntity's fields. insert() layers fixed system-column
 * values over the base insert hook.
 */
package com.calnelor.local.land.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.math.BigDecimal;

/**
 * 对比明细-发票
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
@TableName("oqs_jcCrland_compareBillInvoice")
public class CompareBillInvoice extends BaseEntity {

    /**
     * 业务单号
     */
    @TableField("bizOrderNo")
    private String bizOrderNo;


    /**
     * Id of the business-order line on this row, the counterpart of invoiceItemId below.
     */
    @TableField("bizOrderItemId")
    private Long bizOrderItemId;

    /**
     * 发票明细Id
     */
    @TableField("invoiceItemId")
    private Long invoiceItemId;

    /**
     * Stored in column cywd_id.
     */
    @TableField("cywd_id")
    private Long cywdId;

    //-------业务单明细-------//
    /**
     * 业务单商品名称
     */
    @TableField("billItemName")
    private String billItemName;

    /**
     * 业务单商品规格
     */
    @TableField("billItemSpec")
    private String billItemSpec;

    /**
     * 业务单商品单位
     */
    @TableField("billQuantityUnit")
    private String billQuantityUnit;

    /**
     * 业务单数量
     */
    @TableField("billQuantity")
    private BigDecimal billQuantity;

    /**
     * 业务单单价
     */
    @TableField("billUnitPrice")
    private BigDecimal billUnitPrice;

    /**
     * 业务单含税金额
     */
    @TableField("billAmountWithTax")
    private BigDecimal billAmountWithTax;
    /**
     * 业务单未税金额
     */
    @TableField("billAmountWithoutTax")
    private BigDecimal billAmountWithoutTax;

    /**
     * 业务单税率
     */
    @TableField("billTaxRate")
    private BigDecimal billTaxRate;
    /**
     * 业务单税额
     */
    @TableField("billTaxAmount")
    private BigDecimal billTaxAmount;


    /**
     * 业务单商品编号
     */
    @TableField("billGoodsTaxNo")
    private String billGoodsTaxNo;

    //-------发票明细---//
    /**
     * 发票商品名称
     */
    @TableField("invoiceItemName")
    private String invoiceItemName;

    /**
     * 发票商品规格
     */
    @TableField("invoiceItemSpec")
    private String invoiceItemSpec;

    /**
     * 发票商品单位
     */
    @TableField("invoiceQuantityUnit")
    private String invoiceQuantityUnit;

    /**
     * 发票数量
     */
    @TableField("invoiceQuantity")
    private BigDecimal invoiceQuantity;

    /**
     * 发票单价
     */
    @TableField("invoiceUnitPrice")
    private BigDecimal invoiceUnitPrice;

    /**
     * 发票含税金额
     */
    @TableField("invoiceAmountWithTax")
    private BigDecimal invoiceAmountWithTax;

    /**
     * 发票未税金额
     */
    @TableField("invoiceAmountWithoutTax")
    private BigDecimal invoiceAmountWithoutTax;

    /**
     * 发票税率
     */
    @TableField("invoiceTaxRate")
    private BigDecimal invoiceTaxRate;
    /**
     * 发票税额
     */
    @TableField("invoiceTaxAmount")
    private BigDecimal invoiceTaxAmount;


    /**
     * 发票商品编号
     */
    @TableField("invoiceGoodsTaxNo")
    private String invoiceGoodsTaxNo;

    /**
     * Comparison outcome as a plain string; this class defines no allowed values.
     */
    @TableField("compareResult")
    private String compareResult;

    /**
     * Runs the base insert hook, then sets the system columns for a new row of this entity.
     */
    @Override
    public void insert() {
        // Base logic runs first, so the assignments below replace any values it put in the same
        // fields.
        super.insert();
        this.setSysProfile("");
        // New rows start at version 0.
        this.setSysVer(0l);
        // Fixed entity-class id, the same for every row this class inserts.
        this.setSysEntityClass(1824801583253762050l);
        // Epoch milliseconds at the moment insert() runs.
        this.setSysOperateTime(System.currentTimeMillis());
        this.setSysDeleted((byte) 0);
    }
}
