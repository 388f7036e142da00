/*
 * Serializable Lombok bean for one line item of a sales bill, with item identity, prices, quantity
 * and tax amounts as BigDecimal, integer flags, timestamps and extra string fields. The class adds
 * no logic, so nothing checks that amounts, rates and quantities are consistent with each other.
 */
package com.calnelor.local.crc.openapi.domain;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, including
 * both discount spellings.
 */
@Data
public class SalesBillDetails implements Serializable {

    /**
     * A fixed ID keeps Java serialization from deriving one from the class shape, so field changes
     * don't break reading older streams.
     */
    private static final long serialVersionUID = 7814229921283703432L;

    private long id;
    private long salesBillId;
    private String salesBillNo;
    private String invoiceType;
    private String salesbillItemNo;
    private String itemCode;
    private String itemName;
    private String itemSpec;
    private BigDecimal unitPriceWithTax;
    private BigDecimal unitPrice;
    private BigDecimal quantity;
    private String quantityUnit;
    private BigDecimal amountWithTax;
    private BigDecimal amountWithoutTax;
    private BigDecimal taxAmount;
    private BigDecimal taxRate;
    private BigDecimal deductions;
    private String goodsTaxNo;
    private int flagJoint;
    private int flagTaxFree;
    private Date createdTime;
    private Date updateTime;

    /**
     * 商品和服务税收分类编码
     */
    private String taxConvertCode;

    /**
     * 含税折扣金额
     */
    private String outerDiscountWithTax;

    /**
     * This is its own property with its own accessors, so setting it leaves outerDiscountWithTax
     * unchanged.
     */
    private String outterDiscountWithTax;

    /**
     *优惠政策标识
     */
    private String taxPre;

    /**
     *优惠政策名称
     */
    private String taxPreCon;

    /**
     * 零税率标识
     */
    private String zeroTax;

    /**
     * 预留字段
     */
    private String ext1;

    /**
     * 预留字段
     */
    private String ext2;

    /**
     * 特殊报销(收购)
     */
    private List<Map<String, String>> specialAdditions;
}
