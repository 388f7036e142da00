/*
 * Maps one row of the order detail table through MyBatis-Plus, holding an item's name, spec, unit,
 * quantity, tax code, tax rate and amounts with and without tax. Lombok generates the accessors
 * and a toString that includes the parent's fields, and insert() fills the system columns after
 * the parent's own setup.
 */
package com.calnelor.local.land.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.ToString;

import java.math.BigDecimal;

@Data
@ToString(callSuper = true)
@TableName("oqs_jcCrland_orderDetail")
public class OrderDetail extends BaseEntity {

    @TableField("itemName")
    private String itemName;

    @TableField("salesbillItemNo")
    private String salesbillItemNo;

    @TableField("itemSpec")
    private String itemSpec;

    @TableField("quantityUnit")
    private String quantityUnit;

    /**
     * With no TableField annotation, quantity is mapped by MyBatis-Plus default column naming.
     */
    private BigDecimal quantity;

    @TableField("goodsTaxNo")
    private String goodsTaxNo;

    @TableField("taxRate")
    private BigDecimal taxRate;

    @TableField("amountWithTax")
    private BigDecimal amountWithTax;

    @TableField("amountWithoutTax")
    private BigDecimal amountWithoutTax;

    @TableField("taxAmount")
    private BigDecimal taxAmount;

    @TableField("unitPrice")
    private BigDecimal unitPrice;

    private BigDecimal deductions;

    @TableField("taxPre")
    private String taxPre;

    @TableField("taxPreCon")
    private String taxPreCon;

    @TableField("zeroTax")
    private String zeroTax;

    private Long ywdId;

    /**
     * Fills the system columns with their defaults for a new record.
     */
    @Override
    public void insert(){
        // Runs before the assignments below, so they win for any field the parent also sets.
        super.insert();
        this.setSysProfile("");
        this.setSysVer(0L);
        this.setSysEntityClass(1821789399821135873L);
        // Epoch milliseconds at the moment insert() is called.
        this.setSysOperateTime(System.currentTimeMillis());
        this.setSysDeleted((byte)0);
    }
}
