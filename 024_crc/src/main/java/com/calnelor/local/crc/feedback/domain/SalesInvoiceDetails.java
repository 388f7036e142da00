/*
 * Holds one sales invoice detail line as a mutable, serializable bean. It carries link ids, goods
 * and item descriptions, quantity, price, tax and discount figures, tax-code flags, audit stamps,
 * twenty spare string fields and a list of extra key-value additions. It has no logic of its own.
 */
package com.calnelor.local.crc.feedback.domain;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, plus a
 * no-argument constructor since no field is final.
 */
@Data
public class SalesInvoiceDetails implements Serializable {

    /**
     * Fixed so that changing fields does not alter the serialized class identity, which would make
     * previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 4463084430410479532L;
    //明细id
    private Long id;

    private Long mainId;

    private Long invoiceId;

    private Long preInvoiceId;

    private Long preInvoiceItemId;

    private String invoiceCode;

    private String invoiceNo;

    private String cargoCode;

    private String cargoName;

    private String itemName;

    private String itemCode;

    private String itemSpec;
    //单位
    private String quantityUnit;

    /**
     * Quantities and money use BigDecimal, so values keep exact decimal scale without binary
     * floating-point rounding.
     */
    private BigDecimal quantity;

    private BigDecimal taxRate;

    private BigDecimal unitPrice;

    private BigDecimal amountWithoutTax;

    private BigDecimal taxAmount;

    private BigDecimal amountWithTax;

    private BigDecimal discountWithoutTax;

    private BigDecimal discountTax;

    private BigDecimal discountWithTax;

    private BigDecimal discountRate;

    private String taxItem;
    //发票明细行商品编码版本号
    private String goodsNoVer;
    //发票明细行商品编码
    private String goodsTaxNo;
    //发票明细行享受的优惠政策标识
    private String taxPre;

    private String taxPreCon;
    //发票明细行享受的零税率标识
    private String zeroTax;

    private String discountFlag;
    //发票明细行是否含税价标志
    private String priceMethod;

    private Date createTime;

    private Long createUserId;

    private Date updateTime;

    private Long updateUserId;

    private BigDecimal deduction;

    private String printContentFlag;



    /**
     * Untyped spare columns; this class gives them no meaning.
     */
    private String ext1;
    private String ext2;
    private String ext3;
    private String ext4;
    private String ext5;
    private String ext6;
    private String ext7;
    private String ext8;
    private String ext9;
    private String ext10;

    private String ext11;
    private String ext12;
    private String ext13;
    private String ext14;
    private String ext15;
    private String ext16;
    private String ext17;
    private String ext18;
    private String ext19;
    private String ext20;

    /**
     * Left null unless set, since no initializer exists.
     */
    private List<Map<String,String>> specialAdditions;
}
