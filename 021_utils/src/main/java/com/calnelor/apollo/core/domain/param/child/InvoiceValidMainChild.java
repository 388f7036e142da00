package com.calnelor.apollo.core.domain.param.child;

/**
 * 发票查验批次
 */
public class InvoiceValidMainChild {

    private String batchNo;//批次号
    private String purchaserTaxNo;//购方税号

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getPurchaserTaxNo() {
        return purchaserTaxNo;
    }

    public void setPurchaserTaxNo(String purchaserTaxNo) {
        this.purchaserTaxNo = purchaserTaxNo;
    }
}
