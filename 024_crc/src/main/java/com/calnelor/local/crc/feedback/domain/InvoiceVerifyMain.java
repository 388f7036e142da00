/*
 * Holds one invoice's verification result as a serializable data object, adding buyer and seller
 * details, amounts, vehicle details, compliance flags and document download links to the identity
 * fields it inherits from InvoiceIdentity. Lombok generates the getters, setters and toString, and
 * an equals/hashCode that by default compares only the fields declared in this class, not the
 * inherited ones.
 */
package com.calnelor.local.crc.feedback.domain;

import com.calnelor.local.crc.commons.domain.InvoiceIdentity;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.math.BigDecimal;

/**
* description: 发票
*/
@Setter
@Getter
@ToString
@EqualsAndHashCode
public class InvoiceVerifyMain extends InvoiceIdentity implements Serializable{
    /**
     * A fixed serialization id lets stored or transmitted instances still deserialize after
     * compatible field changes.
     */
    private static final long serialVersionUID = -3520665407122406364L;
    private String invoiceType = null;
    private String purchaserTaxNo = null;
    private String purchaserName = null;
    private String purchaserAddrTel = null;
    private String purchaserBankInfo = null;
    private String sellerTaxNo = null;
    private String sellerName = null;
    private String sellerAddrTel = null;
    private String sellerAddress = null;
    private String sellerTel = null;
    private String sellerBankInfo = null;
    private String sellerBankName = null;
    private String sellerBankAccount = null;
    private String paperDrewDate = null;
    /**
     * The three amounts use BigDecimal so money values keep exact decimal digits instead of binary
     * floating-point rounding.
     */
    private BigDecimal amountWithoutTax = null;
    private BigDecimal taxAmount = null;
    private BigDecimal amountWithTax = null;
    private String checkCode = null;
    private String machineCode = null;
    private String remark = null;
    private String status = null;
    private String vehicleType = null;
    private String vehicleBrand = null;
    private String productionArea = null;
    private String certificationNo = null;
    private String commodityInspectionNo = null;
    private String engineNo = null;
    private String vehicleNo = null;
    private String taxRate = null;
    private String taxPaidProof = null;
    private String tonnage = null;
    private String maxCapacity = null;
    private String hint = null;
    private String orgCode = null;
    private String arriveStatus = null;
    private String isManagement = null;
    private String sensitiveWord = null;
    private String customRemark = null;
    private String blackCompany = null;
    /**
     * This is the only field that starts non-null, so its getter returns a string even before a
     * setter runs.
     */
    private String senseWordLevel = "";
    private String tenantCode = null;
    private String complianceStatus;
    private String specialInvoiceFlag;
    private String ofdDownloadUrl;
    private String pdfDownloadUrl;
    private String xmlDownloadUrl;
}
