/*
 * Flattens one verified invoice header and its detail lines into PurInvoiceItem records, one per
 * detail line. Each record repeats the header's invoice number and code. Nothing is persisted
 * here.
 */
package com.calnelor.local.land.converters;

import com.calnelor.local.crc.feedback.domain.InvoiceVerifyDetail;
import com.calnelor.local.crc.feedback.domain.InvoiceVerifyMain;
import com.calnelor.local.land.entity.PurInvoiceItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class InvoiceConverter {

    public List<PurInvoiceItem> map(InvoiceVerifyMain main, List<InvoiceVerifyDetail> details) {
        // The list is presized to the detail count, since exactly one item is added per detail.
        List<PurInvoiceItem> list = new ArrayList<>(details.size());
        for (InvoiceVerifyDetail detail : details) {
            PurInvoiceItem item = new PurInvoiceItem();
            item.setInvoiceNo(main.getInvoiceNo());
            item.setInvoiceCode(main.getInvoiceCode());
            item.setItemName(detail.getCargoName());
            item.setGoodsTaxNo(detail.getGoodsTaxNo());
            item.setItemSpec(detail.getItemSpec());
            item.setQuantityUnit(detail.getQuantityUnit());
            item.setQuantity(detail.getQuantity());
            // A null tax rate throws here and aborts the whole mapping, not just this line.
            item.setTaxRate(new BigDecimal(detail.getTaxRate()));
            item.setUnitPrice(detail.getUnitPrice());
            item.setAmountWithoutTax(detail.getAmountWithoutTax());
            item.setTaxAmount(detail.getTaxAmount());
            // When the gross amount is missing, it is derived as net plus tax, e.g. 100.00 + 13.00
            // gives 113.00. In that case a null net or tax amount throws. A supplied gross amount
            // is taken as-is, without checking it against that sum.
            if (Objects.isNull(detail.getAmountWithTax())) {
                item.setAmountWithTax(detail.getAmountWithoutTax().add(detail.getTaxAmount()));
            } else {
                item.setAmountWithTax(detail.getAmountWithTax());
            }
            list.add(item);
        }
        return list;
    }
}
