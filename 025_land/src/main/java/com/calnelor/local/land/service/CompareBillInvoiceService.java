/*
 * Builds and keeps the comparison list between a business order's detail lines and the purchase
 * invoice lines linked to that order. matchItem loads the order, its linked invoices and their
 * invoice lines. It pairs each detail line with at most one invoice line through three
 * successively looser keys, then pairs the leftovers by sorted position. It then replaces the
 * order's stored comparison rows and sets its compare status. notMatchItem writes rows from detail
 * lines alone, and updateBillItem copies the bill-side values of stored rows back onto the detail
 * lines; all rows are tied to the order through cywdId.
 */
package com.calnelor.local.land.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.land.entity.BillInvoice;
import com.calnelor.local.land.entity.BizOrder;
import com.calnelor.local.land.entity.CompareBillInvoice;
import com.calnelor.local.land.entity.OrderDetail;
import com.calnelor.local.land.entity.PurInvoiceItem;
import com.calnelor.local.land.enums.CompareResult;
import com.calnelor.local.land.enums.CompareStatus;
import com.calnelor.local.land.mapper.CompareBillInvoiceMapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.util.Asserts;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 业务单行项与发票行项压差清单
 */
@Service
@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class CompareBillInvoiceService extends ServiceImpl<CompareBillInvoiceMapper, CompareBillInvoice> {

    /**
     * Supplies the invoices linked to an order, which matchItem hands to purInvoiceItemService to
     * fetch their lines.
     */
    private final BillInvoiceService billInvoiceService;
    private final BizOrderService bizOrderService;
    private final OrderDetailService orderDetailService;
    private final PurInvoiceItemService purInvoiceItemService;

    /**
     * Writes one comparison row per detail line without looking at any invoice; each row has only
     * bill-side values and CompareResult._1 from the one-argument map. The status change and the
     * inserts share one transaction, so an exception undoes both. Rows already stored for the
     * order are not deleted here, unlike in matchItem.
     */
    @Transactional(rollbackFor = Exception.class)
    public void notMatchItem(Long billId) {
        BizOrder byId = bizOrderService.getById(billId);
        List<OrderDetail> orderDetails = orderDetailService.byBillId(billId);

        byId.setCompareStatus(CompareStatus._1.getCode());
        bizOrderService.updateById(byId);

        List<CompareBillInvoice> compare = orderDetails.stream()
                .map(this::map)
                .collect(Collectors.toList());

        saveOrUpdateBatch(billId, byId.getSalesbillNo(), compare);

    }

    @Transactional(rollbackFor = Exception.class)
    public void matchItem(Long billId) {
        BizOrder byId = bizOrderService.getById(billId);
        Asserts.notNull(byId, "未查到数据");

        // Orders already at CompareStatus._1 are left untouched, so their stored rows and tax
        // numbers stay as they are.
        if (CompareStatus._1.getCode().equals(byId.getCompareStatus())) {
            return;
        }

        List<BillInvoice> billInvoices = billInvoiceService.byBillId(billId);
        List<OrderDetail> orderDetails = orderDetailService.byBillId(billId);

        //query invoice items
        List<PurInvoiceItem> invoiceItems = purInvoiceItemService.batchByInvoiceNoAndInvoiceCode(billInvoices);

        // With no invoice lines, every detail line then falls through all three tiers into unMatch
        // and gets a row with an empty invoice side.
        if (CollectionUtils.isEmpty(invoiceItems)) {
            byId.setCompareStatus(CompareStatus._0.getCode());
            bizOrderService.updateById(byId);
        }

        List<CompareBillInvoice> matchList = new ArrayList<>();
        List<OrderDetail> unMatch = new ArrayList<>();
        List<OrderDetail> match = new ArrayList<>();
        // Reused across the three match tiers of each detail line.
        Optional<PurInvoiceItem> first;

        // Each detail line tries three keys in order and stops at the first hit: name, spec, unit
        // and quantity, then name, spec and quantity, then name and spec. Example: detail (A, S,
        // kg, 5) against invoice lines X (A, S, t, 5) and Y (A, S, kg, 3) fails the first key and
        // matches X on the second. X is then unavailable to later detail lines.
        for (OrderDetail orderDetail : orderDetails) {

            String itemName = orderDetail.getItemName();
            String itemSpec = orderDetail.getItemSpec();//规格型号
            String quantityUnit = orderDetail.getQuantityUnit();
            BigDecimal quantity = orderDetail.getQuantity();

            // A null key field on the detail line makes the first filter reject every invoice
            // line, so this tier cannot match; null invoice fields simply fail equals. Quantity
            // uses BigDecimal.equals, so 5 and 5.00 differ in scale and do not match.
            first = invoiceItems.stream()
                    .filter(it -> Objects.nonNull(itemName)
                            && Objects.nonNull(itemSpec)
                            && Objects.nonNull(quantityUnit)
                            && Objects.nonNull(quantity))
                    .filter(it -> itemName.equals(it.getItemName()) && itemSpec.equals(it.getItemSpec())
                            && quantityUnit.equals(it.getQuantityUnit()) && quantity.equals(it.getQuantity()))
                    .findFirst();

            if (first.isPresent()) {
                PurInvoiceItem purInvoiceItem = first.get();
                // The tax number is set before map is called, so it also fills the row's bill
                // goods tax number and is later saved through the match list.
                orderDetail.setGoodsTaxNo(purInvoiceItem.getGoodsTaxNo());

                CompareBillInvoice matchItem = map(orderDetail, purInvoiceItem);
                matchItem.setCompareResult(CompareResult._1.getCode());

                matchList.add(matchItem);
                //重复消费则不再进行匹配
                invoiceItems = invoiceItems.stream().filter(it -> !it.getId().equals(purInvoiceItem.getId())).collect(Collectors.toList());
                // Collected so that only lines whose goods tax number changed are written back at
                // the end.
                match.add(orderDetail);
                continue;
            }

            // Drops the unit, so a line billed in another unit still matches when name, spec and
            // quantity agree.
            first = invoiceItems.stream()
                    .filter(it -> Objects.nonNull(itemName)
                            && Objects.nonNull(itemSpec)
                            && Objects.nonNull(quantity))
                    .filter(it -> itemName.equals(it.getItemName()) && itemSpec.equals(it.getItemSpec())
                            && quantity.equals(it.getQuantity()))
                    .findFirst();

            if (first.isPresent()) {
                PurInvoiceItem purInvoiceItem = first.get();
                orderDetail.setGoodsTaxNo(purInvoiceItem.getGoodsTaxNo());

                CompareBillInvoice matchItem = map(orderDetail, purInvoiceItem);
                matchItem.setCompareResult(CompareResult._1.getCode());

                matchList.add(matchItem);
                //重复消费则不再进行匹配
                invoiceItems = invoiceItems.stream().filter(it -> !it.getId().equals(purInvoiceItem.getId())).collect(Collectors.toList());
                match.add(orderDetail);
                continue;
            }

            // Ignores unit and quantity; the first remaining invoice line with equal name and spec
            // is taken, in the order the query returned them.
            first = invoiceItems.stream()
                    .filter(it -> Objects.nonNull(itemName)
                            && Objects.nonNull(itemSpec))
                    .filter(it -> itemName.equals(it.getItemName()) && itemSpec.equals(it.getItemSpec()))
                    .findFirst();

            if (first.isPresent()) {
                PurInvoiceItem purInvoiceItem = first.get();
                orderDetail.setGoodsTaxNo(purInvoiceItem.getGoodsTaxNo());
                CompareBillInvoice matchItem = map(orderDetail, purInvoiceItem);

                matchItem.setCompareResult(CompareResult._1.getCode());

                matchList.add(matchItem);
                //重复消费则不再进行匹配
                invoiceItems = invoiceItems.stream().filter(it -> !it.getId().equals(purInvoiceItem.getId())).collect(Collectors.toList());
                match.add(orderDetail);
                continue;
            }

            // No tier matched; the line is paired by position below.
            unMatch.add(orderDetail);
        }

        // Both leftover lists are sorted by name, spec, unit and quantity with nulls last, so
        // index pairing lines up similar lines. Example: unmatched [B, A] and remaining invoice
        // lines [D, C] become [A, B] and [C, D], giving pairs A–C and B–D.
        unMatch = unMatch.stream()
                .sorted(Comparator.comparing(OrderDetail::getItemName, Comparator.nullsLast(Comparator.naturalOrder()))
                        .thenComparing(OrderDetail::getItemSpec, Comparator.nullsLast(Comparator.naturalOrder()))
                        .thenComparing(OrderDetail::getQuantityUnit, Comparator.nullsLast(Comparator.naturalOrder()))
                        .thenComparing(OrderDetail::getQuantity, Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList());

        invoiceItems = invoiceItems.stream()
                .sorted(Comparator.comparing(PurInvoiceItem::getItemName, Comparator.nullsLast(Comparator.naturalOrder()))
                        .thenComparing(PurInvoiceItem::getItemSpec, Comparator.nullsLast(Comparator.naturalOrder()))
                        .thenComparing(PurInvoiceItem::getQuantityUnit, Comparator.nullsLast(Comparator.naturalOrder()))
                        .thenComparing(PurInvoiceItem::getQuantity, Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList());

        // The order counts as fully compared only when every detail line found an invoice line;
        // invoice lines left over beyond the detail lines affect neither the status nor get a row.
        if (unMatch.isEmpty()) {
            byId.setCompareStatus(CompareStatus._1.getCode());
        } else {
            byId.setCompareStatus(CompareStatus._0.getCode());
        }

        CompareBillInvoice matchItem;
        // Unmatched line i takes invoice line i when one exists, otherwise an empty invoice side.
        // Example: three unmatched lines and two remaining invoice lines give two paired rows and
        // one row with no invoice side, all CompareResult._0.
        for (int i = 0; i < unMatch.size(); i++) {
            if (invoiceItems.size() > i) {

                matchItem = map(unMatch.get(i), invoiceItems.get(i));
            } else {
                matchItem = map(unMatch.get(i), null);
            }

            matchItem.setCompareResult(CompareResult._0.getCode());

            matchList.add(matchItem);
        }

        // Groups rows by result code, ascending by the code's natural ordering.
        matchList = matchList.stream().sorted(Comparator.comparing(CompareBillInvoice::getCompareResult)).collect(Collectors.toList());

        //重新插入
        long count = lambdaQuery().eq(CompareBillInvoice::getCywdId, billId).count();
        if (count > 0) {
            lambdaUpdate().eq(CompareBillInvoice::getCywdId, billId).remove();
        }
        saveOrUpdateBatch(billId, byId.getSalesbillNo(), matchList);
        // The status chosen above is written in the same transaction as the rows.
        bizOrderService.updateById(byId);
        if (CollectionUtils.isNotEmpty(match)) {
            //update tax no
            orderDetailService.updateBatchById(match);
        }
    }

    /**
     * Null strings become empty strings while numeric fields keep nulls; the result defaults to
     * CompareResult._1.
     */
    private CompareBillInvoice map(OrderDetail orderDetail) {
        CompareBillInvoice result = new CompareBillInvoice();
        result.setBizOrderItemId(orderDetail.getId());
        result.setBillGoodsTaxNo(Objects.toString(orderDetail.getGoodsTaxNo(),""));
        result.setBillItemName(Objects.toString(orderDetail.getItemName(),""));
        result.setBillItemSpec(Objects.toString(orderDetail.getItemSpec(),""));
        result.setBillQuantity(orderDetail.getQuantity());
        result.setBillQuantityUnit(Objects.toString(orderDetail.getQuantityUnit(),""));
        result.setBillUnitPrice(orderDetail.getUnitPrice());
        result.setBillTaxRate(orderDetail.getTaxRate());
        result.setBillAmountWithTax(orderDetail.getAmountWithTax());
        result.setBillTaxAmount(orderDetail.getTaxAmount());
        result.setBillAmountWithoutTax(orderDetail.getAmountWithoutTax());
        result.setCompareResult(CompareResult._1.getCode());
        return result;
    }

    /**
     * With a null invoice line, invoice fields stay unset and the compare result is left for the
     * caller to set.
     */
    private CompareBillInvoice map(OrderDetail orderDetail, PurInvoiceItem purInvoiceItem) {
        CompareBillInvoice result = new CompareBillInvoice();
        result.setBizOrderItemId(orderDetail.getId());

        result.setBillGoodsTaxNo(Objects.toString(orderDetail.getGoodsTaxNo(),""));
        result.setBillItemName(Objects.toString(orderDetail.getItemName(),""));
        result.setBillItemSpec(Objects.toString(orderDetail.getItemSpec(),""));
        result.setBillQuantity(orderDetail.getQuantity());
        result.setBillQuantityUnit(Objects.toString(orderDetail.getQuantityUnit(),""));
        result.setBillUnitPrice(orderDetail.getUnitPrice());
        result.setBillTaxRate(orderDetail.getTaxRate());
        result.setBillAmountWithTax(orderDetail.getAmountWithTax());
        result.setBillTaxAmount(orderDetail.getTaxAmount());
        result.setBillAmountWithoutTax(orderDetail.getAmountWithoutTax());

        if (Objects.nonNull(purInvoiceItem)) {
            result.setInvoiceItemId(purInvoiceItem.getId());
            result.setInvoiceItemName(Objects.toString(purInvoiceItem.getItemName(),""));
            result.setInvoiceItemSpec(Objects.toString(purInvoiceItem.getItemSpec(),""));
            result.setInvoiceQuantity(purInvoiceItem.getQuantity());
            result.setInvoiceQuantityUnit(Objects.toString(purInvoiceItem.getQuantityUnit(),""));
            result.setInvoiceUnitPrice(purInvoiceItem.getUnitPrice());
            result.setInvoiceTaxRate(purInvoiceItem.getTaxRate());
            result.setInvoiceAmountWithTax(purInvoiceItem.getAmountWithTax());
            result.setInvoiceTaxAmount(purInvoiceItem.getTaxAmount());
            result.setInvoiceAmountWithoutTax(purInvoiceItem.getAmountWithoutTax());
            result.setInvoiceGoodsTaxNo(Objects.toString(purInvoiceItem.getGoodsTaxNo(),""));
        }
        return result;
    }

    /**
     * Stamps every row with the order id (cywdId) and order number; matchItem's delete,
     * removeByBillIds and updateBillItem find rows by cywdId.
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveOrUpdateBatch(Long billId, String billNo, List<CompareBillInvoice> compareBillInvoices) {
        compareBillInvoices.forEach(it -> {
            it.setCywdId(billId);
            it.setBizOrderNo(billNo);
            it.insert();
        });
        saveBatch(compareBillInvoices);
    }

    /**
     * Deletes all comparison rows of the given orders in one statement.
     */
    public void removeByBillIds(List<Long> billId) {
        lambdaUpdate().in(CompareBillInvoice::getCywdId, billId).remove();
    }

    /**
     * Both the stored rows and the detail lines must be non-empty, else Asserts.check throws with
     * the message.
     */
    public void updateBillItem(Long billId) {
        List<CompareBillInvoice> list = lambdaQuery().eq(CompareBillInvoice::getCywdId, billId).list();
        List<OrderDetail> details = orderDetailService.byBillId(billId);

        Asserts.check(CollectionUtils.isNotEmpty(list), "未查到数据");
        Asserts.check(CollectionUtils.isNotEmpty(details), "未查到数据");

        // Collectors.toMap throws IllegalStateException if two rows share a BizOrderItemId, so
        // each detail line may have at most one stored row.
        Map<Long, CompareBillInvoice> detailMap = list.stream().collect(Collectors.toMap(CompareBillInvoice::getBizOrderItemId, Function.identity()));

        // Only names, spec, unit, quantity, price, amounts and tax values are copied back; goods
        // tax number is not.
        for (OrderDetail detail : details) {
            CompareBillInvoice compareBillInvoice = detailMap.get(detail.getId());
            detail.setItemName(compareBillInvoice.getBillItemName());
            detail.setItemSpec(compareBillInvoice.getBillItemSpec());
            detail.setQuantityUnit(compareBillInvoice.getBillQuantityUnit());
            detail.setQuantity(compareBillInvoice.getBillQuantity());
            detail.setUnitPrice(compareBillInvoice.getBillUnitPrice());
            detail.setAmountWithTax(compareBillInvoice.getBillAmountWithTax());
            detail.setAmountWithoutTax(compareBillInvoice.getBillAmountWithoutTax());
            detail.setTaxRate(compareBillInvoice.getBillTaxRate());
            detail.setTaxAmount(compareBillInvoice.getBillTaxAmount());
        }

        orderDetailService.updateBatchById(details);
    }
}
