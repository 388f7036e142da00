/*
 * Carries a single sales invoice record as a serializable bean. Its fields cover seller and
 * purchaser details, invoice identifiers, amounts, red-letter and void data, workflow statuses,
 * audit stamps and generic extension slots. It holds no logic, so every field may be null, and no
 * cross-field rule is enforced.
 */
package com.calnelor.local.crc.feedback.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Lombok generates accessors and toString, plus equals and hashCode over every field. Since
 * instances are mutable, changing any field after storing one as a HashMap key or HashSet element
 * leaves it unreachable there.
 */
@Data
public class SalesInvoiceMain implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized forms readable across compatible edits. Changing
     * it makes previously serialized instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = -7669771099181777126L;

    /**
     * Wrapper types such as Long and Integer keep "unset" (null) distinct from zero, and the
     * generated equals treats two nulls as equal.
     */
    private Long id;

    private String traceId;

    private String externalId;

    private Long preInvoiceId;

    private Long batchNo;

    private Long outBatchNo;

    private Long salesbillId;

    private String salesbillNo;

    private Long sellerTenantId;

    private String sellerNo;

    private Long sellerId;

    private String sellerName;

    private String sellerTaxNo;

    private String sellerTel;

    private String sellerAddress;

    private String sellerBankName;

    private String sellerBankAccount;

    private String purchaserName;

    private Long purchaserTenantId;

    private Long purchaserId;

    private String purchaserNo;

    private String purchaserTaxNo;

    private String purchaserTel;

    private String purchaserAddress;

    private String purchaserBankName;

    private String purchaserBankAccount;

    private String invoiceColor;

    private String invoiceType;

    private String invoiceCode;

    private String invoiceNo;

    private String machineCode;

    /**
     * Unlike the other times, which use Date, this is a plain String, and nothing here parses it,
     * so its format is whatever the caller stores.
     */
    private String paperDrewDate;

    private String checkCode;

    private String cashierName;

    private String checkerName;

    private String invoicerName;

    private String remark;

    private String electronicSignature;

    private String invoiceOrigin;

    private String systemOrig;

    private String specialInvoiceFlag;

    private String billType;

    private String businessBillType;

    /**
     * The generated equals uses BigDecimal.equals, which compares scale too. For example, 10.0 and
     * 10.00 make two otherwise identical records unequal.
     */
    private BigDecimal amountWithTax;

    private BigDecimal amountWithoutTax;

    private BigDecimal taxAmount;

    /**
     * The rate is a String, and nothing checks that amountWithTax equals amountWithoutTax plus
     * taxAmount.
     */
    private String taxRate;

    private String originInvoiceNo;

    private String originInvoiceCode;

    private String cipherText;

    private String cipherTextTwoCode;

    /**
     * Date is mutable, and Lombok's getters return the stored reference without copying it.
     * Editing a returned Date therefore alters this record.
     */
    private Date drawoutTime;

    private Long drawoutUserId;

    private String abandonFlag;

    private Date redTime;

    private Long redUserId;

    private String redUserName;

    private String redFlag;

    private String redNotificationNo;

    private Integer drawoutStatus;

    private Integer status;

    private Integer saleListFileFlag;

    private Integer printContentFlag;

    private String pdfPath;

    private String receiveUserEmail;

    private String receiveUserTel;

    private String makeOutUnitName;

    private String handleStatus;

    private String handleRemark;

    private String outCheckStatus;

    private String outLockConfig;

    private Integer verifyStatus;

    private Date verifyRequestTime;

    private Date verifyResponseTime;

    private String verifyRemark;

    private String lockStatus;

    private Integer scanStatus;

    private String scanImageUrl;

    private Date scanTime;

    private Integer receiptStatus;

    private Date receiptTime;

    private String identifyStatus;

    private String associateStatus;

    private Date identifyTime;

    private String printStatus;

    private String retreatStatus;

    private Integer approveStatus;

    private Date approveTime;

    private String paymentStatus;

    private Date paymentTime;

    private String parcelNo;

    private String expressCode;

    private Integer cooperateFlag;

    private String makeOutUnitCode;

    private String createUserName;

    private Date createTime;

    private Long createUserId;

    private Date updateTime;

    private String updateUserName;

    private Long updateUserId;

    private Date deleteTime;

    private Long deleteUserId;

    private String deposeUserName;

    private Date deposeTime;

    private Long deposeUserId;

    private String customerNo;

    private Long sysOrgId;

    private String invoiceUrl;

    private String sourceLine;

    /**
     * The twenty-five ext slots are untyped strings whose meaning this class does not define.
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

    private String ext21;

    private String ext22;

    private String ext23;

    private String ext24;

    private String ext25;

    private String xmlUrl;

    private String ofdPath;

    private String invoiceKind;

    private String taxInvoiceSource;
}
