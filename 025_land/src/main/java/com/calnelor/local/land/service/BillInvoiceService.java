/*
 * Stores and reads invoice number and code rows that belong to a business order. Each row is keyed
 * by the order id, stored as a string, together with the sales bill number. BillUploadService
 * writes these rows through saveBatch when a bill is uploaded and deletes them through
 * removeByBillIds when bills are cancelled.
 */
package com.calnelor.local.land.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.land.entity.BillInvoice;
import com.calnelor.local.land.mapper.BillInvoiceMapper;
import com.calnelor.local.land.model.JcBillInvoice;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 *  业务单-销方发票号码&代码 vm_bill_invoice 服务实现类
 * </p>
 */
@Service
public class BillInvoiceService extends ServiceImpl<BillInvoiceMapper, BillInvoice> {

    @Transactional(rollbackFor = Exception.class)
    public void saveBatch(Long id, String billNo, List<JcBillInvoice> invoiceList) {
        // A null or empty list writes nothing, so an order with no invoices is accepted.
        if (CollectionUtils.isEmpty(invoiceList)) {
            return;
        }
        List<BillInvoice> list = invoiceList.stream().map(it -> {
            BillInvoice invoice = new BillInvoice();
            invoice.setBizOrderNo(billNo);
            // The numeric order id is stored as its decimal text, for example 42 becomes "42".
            invoice.setIywdId(id.toString());
            invoice.setInvoiceNo(it.getInvoiceNo());
            invoice.setInvoiceCode(it.getInvoiceCode());
            return invoice;
        }).collect(Collectors.toList());

        // This call resolves to the inherited MyBatis-Plus batch save because it takes only a
        // list, so it does not recurse into this overload.
        saveBatch(list);
    }

    public List<BillInvoice> byBillId(Long billId) {
        return lambdaQuery().eq(BillInvoice::getIywdId, billId)
                .list();
    }

    /**
     * Deletes every invoice row whose order id is in the given list.
     */
    public void removeByBillIds(List<Long> billId) {
        lambdaUpdate().in(BillInvoice::getIywdId, billId)
                .remove();
    }
}
