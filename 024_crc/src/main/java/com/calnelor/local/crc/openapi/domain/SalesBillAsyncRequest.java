/*
 * Models a request payload as a plain data tree: top-level channel, source, account type and buyer
 * and seller tenant codes, followed by a list of order entries, each with header fields, a list of
 * line details and two shared attribute groups. Lombok's @Data generates getters, setters, equals,
 * hashCode and toString for all five classes, so none of them holds logic or validation.
 * BusinessAttrs and ExtendedAttrs are used at both order and detail level, so changing either
 * shape changes both levels.
 */
package com.calnelor.local.crc.openapi.domain;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class SalesBillAsyncRequest {

    private String            channel;
    private String            source;
    private String            accountType;
    private String            buyerTenantCode;
    /**
     * Tenant codes also appear on each order entry; nothing in these classes keeps the two levels
     * consistent.
     */
    private String            sellerTenantCode;

    /**
     * The generated equals compares this list element by element through each entry's own
     * generated equals.
     */
    private List<BizOrderUploadData> bizOrderUploadData;

    /**
     * Static nesting lets this group be created without an outer request instance, which its reuse
     * by both orders and details relies on.
     */
    @Data
    public static class BusinessAttrs {
        private String addresseeProvince;
        private String receiverTel;
        private String addresseePhone;
        private String addressee;
        private String addresseeCounty;
        private String logisticsRemark;
        private String addresseeDirection;
        private String usingStatus;
        private String receiverEmail;
        private String addresseeCity;
    }

    /**
     * Six free-form strings that these classes assign no meaning to.
     */
    @Data
    public static class ExtendedAttrs {
        private String ext1;
        private String ext2;
        private String ext3;
        private String ext4;
        private String ext5;
        private String ext6;
    }

    @Data
    public static class BizOrderUploadData {
        /**
         * Amounts are BigDecimal, and the generated equals uses BigDecimal.equals, which counts
         * scale: two otherwise identical orders holding 1.0 and 1.00 compare unequal, so numeric
         * checks need compareTo.
         */
        private BigDecimal        outerPrepayAmountWithTax;
        private String            redLetterNumber;
        private String            buyerBankAccount;
        private String            pricingMethod;
        private String            sellerAddress;
        private String            issuer;
        private String            payee;
        private String            buyerAddress;
        private String            customerBizOrderCategory;
        private String            invoiceType;
        /**
         * Line items for this order, typed as the nested Details class.
         */
        private List<Details>     details;
        private BigDecimal        outerDiscountWithTax;
        private BigDecimal        outerDiscountWithoutTax;
        private String            buyerTaxNo;
        private BusinessAttrs     businessAttrs;
        private String            taxInvoiceSource;
        private String            originalInvoiceNo;
        private String            sellerTaxNo;
        private String            reverseReason;
        private String            buyerType;
        /**
         * Tax and the with-tax and without-tax totals are stored independently; nothing here
         * checks, for example, that 100.00 plus 13.00 tax matches 113.00.
         */
        private BigDecimal        taxAmount;
        private String            sellerBankName;
        private String            sellerTenantCode;
        private String            nonIssueReason;
        private String            originalInvoiceCode;
        private String            buyerTel;
        private String            sellerName;
        private String            sellerNo;
        private String            remark;
        private String            buyerTenantCode;
        private String            originalDateIssued;
        private BigDecimal        innerPrepayAmountWithTax;
        private String            buyerBankName;
        private BigDecimal        outerPrepayAmountWithoutTax;
        private String            sellerTel;
        private ExtendedAttrs     extendedAttrs;
        private String            buyerOrgCode;
        private String            bizOrderNo;
        private BigDecimal        amountWithoutTax;
        private BigDecimal        innerDiscountWithoutTax;
        private BigDecimal        innerPrepayAmountWithoutTax;
        /**
         * Flags and codes are kept as strings with no allowed values enforced by these classes.
         */
        private String            nonIssueFlag;
        private String            originalInvoiceType;
        private String            reviewer;
        private String            buyerName;
        private String            buyerNo;
        private String            sellerBankAccount;
        private BigDecimal        innerDiscountWithTax;
        private String            invoiceKind;
        private BigDecimal        amountWithTax;
        private String            sellerOrgCode;

        @Data
        public static class Details {
            private BigDecimal        outerPrepayAmountWithTax;
            private String            goodsTaxNo;
            private BigDecimal        innerPrepayAmountTax;
            private String            itemCode;
            private String            remark;
            private String            specifications;
            private String            checkUnitPrice;
            private BigDecimal        innerDiscountTax;
            private String            itemName;
            private String            taxPreCon;
            private BigDecimal        innerPrepayAmountWithTax;
            private BigDecimal        outerPrepayAmountWithoutTax;
            private ExtendedAttrs     extendedAttrs;
            private BigDecimal        outerDiscountWithTax;
            private String            itemShortName;
            private BigDecimal        amountWithoutTax;
            private BigDecimal        unitPrice;
            private BigDecimal        outerDiscountWithoutTax;
            private String            goodsTaxNoVersion;
            private BigDecimal        innerDiscountWithoutTax;
            /**
             * Quantity, unit price and amounts are independent fields; quantity 2 at unitPrice 50
             * is not turned into an amountWithoutTax of 100 by this class.
             */
            private BigDecimal        quantity;
            private BigDecimal        innerPrepayAmountWithoutTax;
            private String            taxConvertCode;
            private BusinessAttrs     businessAttrs;
            private String            itemTypeCode;
            private String            zeroTax;
            private BigDecimal        outerPrepayAmountTax;
            private BigDecimal        outerDiscountTax;
            private BigDecimal        taxRate;
            private String            unit;
            private String            deduction;
            private String            bizOrderDetailNo;
            private String            taxPre;
            private BigDecimal        innerDiscountWithTax;
            private String            detailCategory;
            private BigDecimal        amountWithTax;
            private BigDecimal        taxAmount;
        }
    }
}
