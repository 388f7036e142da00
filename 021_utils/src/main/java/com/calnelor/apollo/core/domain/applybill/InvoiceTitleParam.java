package com.calnelor.apollo.core.domain.applybill;

/**
 * 发票抬头(购方)信息
 */
public class InvoiceTitleParam {

    private String name;//名称
    private String taxerId;//纳税人识别号
    private String bankName;
    private String bankAccount;
    private String companyAddr;
    private String companyPhone;
    private String purchaserNo;//购方编号

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTaxerId() {
        return taxerId;
    }

    public void setTaxerId(String taxerId) {
        this.taxerId = taxerId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getCompanyAddr() {
        return companyAddr;
    }

    public void setCompanyAddr(String companyAddr) {
        this.companyAddr = companyAddr;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public String getPurchaserNo() {
        return purchaserNo;
    }

    public void setPurchaserNo(String purchaserNo) {
        this.purchaserNo = purchaserNo;
    }
}
