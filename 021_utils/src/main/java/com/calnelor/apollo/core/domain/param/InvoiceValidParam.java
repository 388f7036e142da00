package com.calnelor.apollo.core.domain.param;

import com.calnelor.apollo.core.domain.param.child.InvoiceValidListChild;
import com.calnelor.apollo.core.domain.param.child.InvoiceValidMainChild;

import java.util.List;

/**
 * 发票查验上传：批次 + 发票列表
 */
public class InvoiceValidParam {

    private InvoiceValidMainChild main;

    private List<InvoiceValidListChild> invoiceList;

    public InvoiceValidMainChild getMain() {
        return main;
    }

    public void setMain(InvoiceValidMainChild main) {
        this.main = main;
    }

    public List<InvoiceValidListChild> getInvoiceList() {
        return invoiceList;
    }

    public void setInvoiceList(List<InvoiceValidListChild> invoiceList) {
        this.invoiceList = invoiceList;
    }
}
