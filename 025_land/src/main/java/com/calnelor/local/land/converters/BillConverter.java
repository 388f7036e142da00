/*
 * Copies bill header and line fields in both directions between the openapi
 * SalesBillMain/SalesBillDetails types and the local BizOrder/OrderDetail entities. The two header
 * mappers copy the same field list, and so do the two line mappers. A field added on one side must
 * therefore be added to both methods of the pair to survive a round trip. Mapping toward the
 * openapi types only copies values. Mapping toward the entities also stamps the header with
 * CompareStatus._0, and links each line to its parent bill id and inserts it while mapping.
 */
package com.calnelor.local.land.converters;

import com.calnelor.local.crc.openapi.domain.SalesBillDetails;
import com.calnelor.local.crc.openapi.domain.SalesBillMain;
import com.calnelor.local.land.entity.BizOrder;
import com.calnelor.local.land.entity.OrderDetail;
import com.calnelor.local.land.enums.CompareStatus;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class BillConverter {

    /**
     * Builds the outbound header from a stored entity. The compare status is not carried over, and
     * a null argument throws a NullPointerException.
     */
    public SalesBillMain map(BizOrder billMain) {
        SalesBillMain bizOrder = new SalesBillMain();
        bizOrder.setSalesbillType(billMain.getSalesbillType());
        bizOrder.setSalesbillNo(billMain.getSalesbillNo());
        bizOrder.setAmountWithTax(billMain.getAmountWithTax());
        bizOrder.setAmountWithoutTax(billMain.getAmountWithoutTax());
        bizOrder.setTaxAmount(billMain.getTaxAmount());
        bizOrder.setInvoiceType(billMain.getInvoiceType());
        bizOrder.setStatus(billMain.getStatus());
        bizOrder.setRemark(billMain.getRemark());
        bizOrder.setPurchaserName(billMain.getPurchaserName());
        bizOrder.setPurchaserTaxNo(billMain.getPurchaserTaxNo());
        bizOrder.setPurchaserAddress(billMain.getPurchaserAddress());
        bizOrder.setPurchaserTel(billMain.getPurchaserTel());
        bizOrder.setPurchaserBankName(billMain.getPurchaserBankName());
        bizOrder.setPurchaserBankAccount(billMain.getPurchaserBankAccount());
        bizOrder.setSellerName(billMain.getSellerName());
        bizOrder.setSellerTaxNo(billMain.getSellerTaxNo());
        bizOrder.setSellerBankName(billMain.getSellerBankName());
        bizOrder.setSellerBankAccount(billMain.getSellerBankAccount());
        bizOrder.setSellerAddress(billMain.getSellerAddress());
        bizOrder.setSellerTel(billMain.getSellerTel());
        bizOrder.setCashierName(billMain.getCashierName());
        bizOrder.setCheckerName(billMain.getCheckerName());
        bizOrder.setInvoicerName(billMain.getInvoicerName());
        bizOrder.setOriginCode(billMain.getOriginCode());
        bizOrder.setOriginInvoiceNo(billMain.getOriginInvoiceNo());
        bizOrder.setOriginInvoiceCode(billMain.getOriginInvoiceCode());
        bizOrder.setRedReason(billMain.getRedReason());
        bizOrder.setRedNotification(billMain.getRedNotification());
        bizOrder.setOriginInvoiceType(billMain.getOriginInvoiceType());
        bizOrder.setOriginPaperDrawDate(billMain.getOriginPaperDrawDate());
        bizOrder.setTaxInvoiceSource(billMain.getTaxInvoiceSource());
        return bizOrder;
    }

    /**
     * Returns a new list in input order, or an empty list for empty input. The parent link (ywdId)
     * is not copied, because SalesBillDetails has no place for it here.
     */
    public List<SalesBillDetails> mapItem(List<OrderDetail> billDetails) {
        return billDetails.stream().map(it -> {
            SalesBillDetails detail = new SalesBillDetails();
            detail.setItemName(it.getItemName());
            detail.setSalesbillItemNo(it.getSalesbillItemNo());
            detail.setItemSpec(it.getItemSpec());
            detail.setQuantityUnit(it.getQuantityUnit());
            detail.setQuantity(it.getQuantity());
            detail.setGoodsTaxNo(it.getGoodsTaxNo());
            detail.setTaxRate(it.getTaxRate());
            detail.setAmountWithTax(it.getAmountWithTax());
            detail.setAmountWithoutTax(it.getAmountWithoutTax());
            detail.setTaxAmount(it.getTaxAmount());
            detail.setUnitPrice(it.getUnitPrice());
            detail.setDeductions(it.getDeductions());
            detail.setTaxPre(it.getTaxPre());
            detail.setTaxPreCon(it.getTaxPreCon());
            detail.setZeroTax(it.getZeroTax());
            return detail;
        }).collect(Collectors.toList());
    }

    /**
     * Every header mapped in starts at CompareStatus._0, whatever status the sender had. Unlike
     * the line mapper below, this method writes nothing to storage.
     */
    public BizOrder map(SalesBillMain billMain) {
        BizOrder bizOrder = new BizOrder();
        // Compare status comes from the enum's code, not from the incoming bill.
        bizOrder.setCompareStatus(CompareStatus._0.getCode());
        bizOrder.setSalesbillType(billMain.getSalesbillType());
        bizOrder.setSalesbillNo(billMain.getSalesbillNo());
        bizOrder.setAmountWithTax(billMain.getAmountWithTax());
        bizOrder.setAmountWithoutTax(billMain.getAmountWithoutTax());
        bizOrder.setTaxAmount(billMain.getTaxAmount());
        bizOrder.setInvoiceType(billMain.getInvoiceType());
        bizOrder.setStatus(billMain.getStatus());
        bizOrder.setRemark(billMain.getRemark());
        bizOrder.setPurchaserName(billMain.getPurchaserName());
        bizOrder.setPurchaserTaxNo(billMain.getPurchaserTaxNo());
        bizOrder.setPurchaserAddress(billMain.getPurchaserAddress());
        bizOrder.setPurchaserTel(billMain.getPurchaserTel());
        bizOrder.setPurchaserBankName(billMain.getPurchaserBankName());
        bizOrder.setPurchaserBankAccount(billMain.getPurchaserBankAccount());
        bizOrder.setSellerName(billMain.getSellerName());
        bizOrder.setSellerTaxNo(billMain.getSellerTaxNo());
        bizOrder.setSellerBankName(billMain.getSellerBankName());
        bizOrder.setSellerBankAccount(billMain.getSellerBankAccount());
        bizOrder.setSellerAddress(billMain.getSellerAddress());
        bizOrder.setSellerTel(billMain.getSellerTel());
        bizOrder.setCashierName(billMain.getCashierName());
        bizOrder.setCheckerName(billMain.getCheckerName());
        bizOrder.setInvoicerName(billMain.getInvoicerName());
        bizOrder.setOriginCode(billMain.getOriginCode());
        bizOrder.setOriginInvoiceNo(billMain.getOriginInvoiceNo());
        bizOrder.setOriginInvoiceCode(billMain.getOriginInvoiceCode());
        bizOrder.setRedReason(billMain.getRedReason());
        bizOrder.setRedNotification(billMain.getRedNotification());
        bizOrder.setOriginInvoiceType(billMain.getOriginInvoiceType());
        bizOrder.setOriginPaperDrawDate(billMain.getOriginPaperDrawDate());
        bizOrder.setTaxInvoiceSource(billMain.getTaxInvoiceSource());
        return bizOrder;
    }

    /**
     * Mapping and persisting happen together: each line is inserted inside the stream step, and
     * collect forces the stream to run. Lines are therefore stored in input order, one insert per
     * line. If an insert fails partway, the earlier lines stay written unless a surrounding
     * transaction rolls them back. An empty input list stores nothing and returns an empty list.
     */
    public List<OrderDetail> mapItem(Long billId, String billNo , List<SalesBillDetails> billDetails) {
        return billDetails.stream().map(it -> {
            OrderDetail detail = new OrderDetail();
            // ywdId ties the line to its parent bill. A null billId stores lines with no parent
            // link.
            detail.setYwdId(billId);
            detail.setItemName(it.getItemName());
            detail.setSalesbillItemNo(it.getSalesbillItemNo());
            detail.setItemSpec(it.getItemSpec());
            detail.setQuantityUnit(it.getQuantityUnit());
            detail.setQuantity(it.getQuantity());
            detail.setGoodsTaxNo(it.getGoodsTaxNo());
            detail.setTaxRate(it.getTaxRate());
            detail.setAmountWithTax(it.getAmountWithTax());
            detail.setAmountWithoutTax(it.getAmountWithoutTax());
            detail.setTaxAmount(it.getTaxAmount());
            detail.setUnitPrice(it.getUnitPrice());
            detail.setDeductions(it.getDeductions());
            detail.setTaxPre(it.getTaxPre());
            detail.setTaxPreCon(it.getTaxPreCon());
            detail.setZeroTax(it.getZeroTax());
            // The insert runs after all fields are set, so the stored row matches the returned
            // entity.
            detail.insert();
            return detail;
        }).collect(Collectors.toList());
    }
}
