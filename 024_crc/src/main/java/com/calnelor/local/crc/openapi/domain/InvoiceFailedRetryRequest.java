/*
 * Carries the five string keys that identify a failed invoice request to be retried. Equality,
 * hashing and text output all read the fields through the getters and cover every field. Because
 * equals and hashCode agree on all five fields, two requests with the same values, nulls included,
 * behave as the same key in a hash map.
 */
package com.calnelor.local.crc.openapi.domain;

public class InvoiceFailedRetryRequest {

    private String bizOrderNo;

    private String terminalCode;

    private String sellerTaxNo;

    private String sellerNo;

    private String originCode;

    public String getBizOrderNo() {
        return bizOrderNo;
    }

    public String getTerminalCode() {
        return terminalCode;
    }

    public String getSellerTaxNo() {
        return sellerTaxNo;
    }

    public String getSellerNo() {
        return sellerNo;
    }

    public String getOriginCode() {
        return originCode;
    }

    public void setBizOrderNo(final String bizOrderNo) {
        this.bizOrderNo = bizOrderNo;
    }

    public void setTerminalCode(final String terminalCode) {
        this.terminalCode = terminalCode;
    }

    public void setSellerTaxNo(final String sellerTaxNo) {
        this.sellerTaxNo = sellerTaxNo;
    }

    public void setSellerNo(final String sellerNo) {
        this.sellerNo = sellerNo;
    }

    public void setOriginCode(final String originCode) {
        this.originCode = originCode;
    }

    /**
     * Checks identity first, then type, then asks the other object's canEqual. Fields are then
     * compared in declaration order, with two nulls counting as equal, and the first mismatch
     * returns false.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof InvoiceFailedRetryRequest)) return false;
        final InvoiceFailedRetryRequest other = (InvoiceFailedRetryRequest) o;
        // Calling canEqual on the other object lets a subclass that overrides canEqual to accept
        // only its own type refuse the match, so equality cannot hold in one direction only.
        if (!other.canEqual((Object) this)) return false;
        final Object this$bizOrderNo = this.getBizOrderNo();
        final Object other$bizOrderNo = other.getBizOrderNo();
        if (this$bizOrderNo == null ? other$bizOrderNo != null : !this$bizOrderNo.equals(other$bizOrderNo)) return false;
        final Object this$terminalCode = this.getTerminalCode();
        final Object other$terminalCode = other.getTerminalCode();
        if (this$terminalCode == null ? other$terminalCode != null : !this$terminalCode.equals(other$terminalCode))
            return false;
        final Object this$sellerTaxNo = this.getSellerTaxNo();
        final Object other$sellerTaxNo = other.getSellerTaxNo();
        if (this$sellerTaxNo == null ? other$sellerTaxNo != null : !this$sellerTaxNo.equals(other$sellerTaxNo))
            return false;
        final Object this$sellerNo = this.getSellerNo();
        final Object other$sellerNo = other.getSellerNo();
        if (this$sellerNo == null ? other$sellerNo != null : !this$sellerNo.equals(other$sellerNo)) return false;
        final Object this$originCode = this.getOriginCode();
        final Object other$originCode = other.getOriginCode();
        if (this$originCode == null ? other$originCode != null : !this$originCode.equals(other$originCode))
            return false;
        return true;
    }

    /**
     * Returns true for this class and any subclass that does not override it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof InvoiceFailedRetryRequest;
    }

    /**
     * Folds each field into the result in the same order as equals, multiplying by 59 and adding
     * the field's hash, or 43 for a null. With all five fields null the result runs 1, 102, 6061,
     * 357642, 21100921, 1244954382. Changing a field while the object sits in a hash-based
     * collection changes this value, and the entry can then no longer be found.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $bizOrderNo = this.getBizOrderNo();
        result = result * PRIME + ($bizOrderNo == null ? 43 : $bizOrderNo.hashCode());
        final Object $terminalCode = this.getTerminalCode();
        result = result * PRIME + ($terminalCode == null ? 43 : $terminalCode.hashCode());
        final Object $sellerTaxNo = this.getSellerTaxNo();
        result = result * PRIME + ($sellerTaxNo == null ? 43 : $sellerTaxNo.hashCode());
        final Object $sellerNo = this.getSellerNo();
        result = result * PRIME + ($sellerNo == null ? 43 : $sellerNo.hashCode());
        final Object $originCode = this.getOriginCode();
        result = result * PRIME + ($originCode == null ? 43 : $originCode.hashCode());
        return result;
    }

    /**
     * Lists every field by name; a null field prints as the text null through string
     * concatenation.
     */
    public String toString() {
        return "InvoiceFailedRetryRequest(bizOrderNo=" + this.getBizOrderNo() + ", terminalCode=" + this.getTerminalCode() + ", sellerTaxNo=" + this.getSellerTaxNo() + ", sellerNo=" + this.getSellerNo() + ", originCode=" + this.getOriginCode() + ")";
    }
}
