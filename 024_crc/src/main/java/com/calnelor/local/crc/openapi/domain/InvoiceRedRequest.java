/*
 * Carries the seven string parameters of a red-invoice request: invoice number and code, reverse
 * reason, remark, source, terminal number and release type. Equality, hashing and toString each
 * cover all seven fields through the getters. As a result, two requests built from the same
 * values, nulls included, compare equal and hash alike, while changing any field after the object
 * is stored in a hash-based collection makes it unreachable there.
 */
package com.calnelor.local.crc.openapi.domain;

public class InvoiceRedRequest {

    private String invoiceNo;

    private String invoiceCode;

    private String reverseReason;

    private String remark;

    private String source;

    private String terminalNo;

    /**
     * Free text like every other field here; this class enforces no set of allowed values.
     */
    private String releaseType;

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public String getReverseReason() {
        return reverseReason;
    }

    public String getRemark() {
        return remark;
    }

    public String getSource() {
        return source;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public String getReleaseType() {
        return releaseType;
    }

    public void setInvoiceNo(final String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setInvoiceCode(final String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public void setReverseReason(final String reverseReason) {
        this.reverseReason = reverseReason;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    public void setTerminalNo(final String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public void setReleaseType(final String releaseType) {
        this.releaseType = releaseType;
    }

    /**
     * Compares fields in declaration order and stops at the first one that differs. Null on both
     * sides counts as a match and null on one side as a mismatch, so a request whose remark is
     * null never equals one whose remark is an empty string.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof InvoiceRedRequest)) return false;
        final InvoiceRedRequest other = (InvoiceRedRequest) o;
        // Asking the other object rather than this one lets a subclass that restricts canEqual
        // refuse the match, which keeps a.equals(b) and b.equals(a) consistent.
        if (!other.canEqual((Object) this)) return false;
        final Object this$invoiceNo = this.getInvoiceNo();
        final Object other$invoiceNo = other.getInvoiceNo();
        if (this$invoiceNo == null ? other$invoiceNo != null : !this$invoiceNo.equals(other$invoiceNo)) return false;
        final Object this$invoiceCode = this.getInvoiceCode();
        final Object other$invoiceCode = other.getInvoiceCode();
        if (this$invoiceCode == null ? other$invoiceCode != null : !this$invoiceCode.equals(other$invoiceCode))
            return false;
        final Object this$reverseReason = this.getReverseReason();
        final Object other$reverseReason = other.getReverseReason();
        if (this$reverseReason == null ? other$reverseReason != null : !this$reverseReason.equals(other$reverseReason))
            return false;
        final Object this$remark = this.getRemark();
        final Object other$remark = other.getRemark();
        if (this$remark == null ? other$remark != null : !this$remark.equals(other$remark)) return false;
        final Object this$source = this.getSource();
        final Object other$source = other.getSource();
        if (this$source == null ? other$source != null : !this$source.equals(other$source)) return false;
        final Object this$terminalNo = this.getTerminalNo();
        final Object other$terminalNo = other.getTerminalNo();
        if (this$terminalNo == null ? other$terminalNo != null : !this$terminalNo.equals(other$terminalNo))
            return false;
        final Object this$releaseType = this.getReleaseType();
        final Object other$releaseType = other.getReleaseType();
        if (this$releaseType == null ? other$releaseType != null : !this$releaseType.equals(other$releaseType))
            return false;
        return true;
    }

    /**
     * Part of the equals contract above: returns true for this class and for any subclass unless
     * that subclass overrides it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof InvoiceRedRequest;
    }

    /**
     * Starts at 1 and, for each field in equals order, multiplies by 59 and adds the field's hash,
     * or 43 for null. With every field null the value is 102 after the first step and 6061 after
     * the second, and int arithmetic wraps silently once it overflows. Because field order feeds
     * the multiplier, swapping the values of invoiceNo and invoiceCode usually changes the result.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $invoiceNo = this.getInvoiceNo();
        result = result * PRIME + ($invoiceNo == null ? 43 : $invoiceNo.hashCode());
        final Object $invoiceCode = this.getInvoiceCode();
        result = result * PRIME + ($invoiceCode == null ? 43 : $invoiceCode.hashCode());
        final Object $reverseReason = this.getReverseReason();
        result = result * PRIME + ($reverseReason == null ? 43 : $reverseReason.hashCode());
        final Object $remark = this.getRemark();
        result = result * PRIME + ($remark == null ? 43 : $remark.hashCode());
        final Object $source = this.getSource();
        result = result * PRIME + ($source == null ? 43 : $source.hashCode());
        final Object $terminalNo = this.getTerminalNo();
        result = result * PRIME + ($terminalNo == null ? 43 : $terminalNo.hashCode());
        final Object $releaseType = this.getReleaseType();
        result = result * PRIME + ($releaseType == null ? 43 : $releaseType.hashCode());
        return result;
    }

    /**
     * Names all seven fields in declaration order; null values appear as the word null.
     */
    public String toString() {
        return "InvoiceRedRequest(invoiceNo=" + this.getInvoiceNo() + ", invoiceCode=" + this.getInvoiceCode() + ", reverseReason=" + this.getReverseReason() + ", remark=" + this.getRemark() + ", source=" + this.getSource() + ", terminalNo=" + this.getTerminalNo() + ", releaseType=" + this.getReleaseType() + ")";
    }
}
