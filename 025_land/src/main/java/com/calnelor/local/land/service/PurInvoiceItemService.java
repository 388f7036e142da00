/*
 * Stores purchase invoice lines and serves them to the bill comparison.
 * batchByInvoiceNoAndInvoiceCode fetches the lines of several invoices in one query. verifyResult
 * takes an invoice verification result and, on success, replaces the stored lines of that invoice
 * with the converted details. It forwards results through SsdpService under a key built from
 * "verifyResult" and the origin code.
 */
package com.calnelor.local.land.service;

import com.baomidou.mybatisplus.extension.conditions.query.LambdaQueryChainWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.crc.feedback.domain.InvoiceVerifyDetail;
import com.calnelor.local.crc.feedback.domain.InvoiceVerifyMain;
import com.calnelor.local.land.converters.InvoiceConverter;
import com.calnelor.local.land.entity.BillInvoice;
import com.calnelor.local.land.entity.PurInvoiceItem;
import com.calnelor.local.land.mapper.PurInvoiceItemMapper;
import com.calnelor.local.land.model.InvoiceVerifyResultDto;
import com.calnelor.local.ssdp.service.SsdpService;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 采购发票行项
 */
@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class PurInvoiceItemService extends ServiceImpl<PurInvoiceItemMapper, PurInvoiceItem> {

    private final InvoiceConverter invoiceConverter;
    private final SsdpService ssdpService;

    /**
     * Each invoice adds one OR group in which the invoice number must match, and the invoice code
     * must also match only when it is non-blank. Example: invoices (N1, C1) and (N2, blank) give
     * (no = N1 and code = C1) or (no = N2).
     */
    public List<PurInvoiceItem> batchByInvoiceNoAndInvoiceCode(List<BillInvoice> billInvoices) {

        //无发票时不查询, 避免返回全部行项
        if (billInvoices.isEmpty()) {
            return new ArrayList<>();
        }

        LambdaQueryChainWrapper<PurInvoiceItem> lambdaQuery = lambdaQuery();
        //按发票号码和发票代码组合查询
        billInvoices.forEach(it ->
            lambdaQuery.or(lq -> lq.eq(PurInvoiceItem::getInvoiceNo, it.getInvoiceNo())
            .eq(StringUtils.isNotBlank(it.getInvoiceCode()), PurInvoiceItem::getInvoiceCode, it.getInvoiceCode())));

        return lambdaQuery.list();
    }

    @Transactional(rollbackFor = Exception.class)
    public void verifyResult(InvoiceVerifyResultDto result) {

        // Any code other than 1 counts as failed.
        if (1 != result.getCode()) {
            //查验失败的结果不替换发票明细, 有来源系统的只转给来源系统
            if (StringUtils.isNotBlank(result.getOriginCode())) {
                ssdpService.execute("verifyResult" + result.getOriginCode(), result);
            }
            return;
        }

        InvoiceVerifyMain invoiceMain = result.getInvoiceMain();
        //删除重复的
        long count = lambdaQuery()
                .eq(StringUtils.isNotBlank(invoiceMain.getInvoiceNo()), PurInvoiceItem::getInvoiceNo, invoiceMain.getInvoiceNo())
                .eq(StringUtils.isNotBlank(invoiceMain.getInvoiceCode()), PurInvoiceItem::getInvoiceCode, invoiceMain.getInvoiceCode())
                .count();

        if (count > 0) {
            lambdaUpdate()
                    .eq(StringUtils.isNotBlank(invoiceMain.getInvoiceNo()), PurInvoiceItem::getInvoiceNo, invoiceMain.getInvoiceNo())
                    .eq(StringUtils.isNotBlank(invoiceMain.getInvoiceCode()), PurInvoiceItem::getInvoiceCode, invoiceMain.getInvoiceCode())
                    .remove();
        }
        List<InvoiceVerifyDetail> invoiceDetails = result.getInvoiceDetails();
        // Built from the header plus details and saved in the same transaction as the delete, so
        // an exception keeps the old lines.
        List<PurInvoiceItem> map = invoiceConverter.map(invoiceMain, invoiceDetails);
        saveBatch(map);
        // On success the result is forwarded whether or not the origin code is blank, unlike the
        // failure path.
        ssdpService.execute("verifyResult" + result.getOriginCode(),result);
    }
}
