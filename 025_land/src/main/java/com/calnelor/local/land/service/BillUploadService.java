/*
 * Handles the JC bill lifecycle. Upload saves an order with its details and invoices and then
 * starts matching. Make-invoice sends orders to the sales bill upload service, and force-pass
 * marks orders as compare status _1. Re-make retries invoicing for orders, and cancel deletes all
 * of an order's rows and sends a voided notice. Status changes go through conditional updates in
 * BizOrderService, which check the old status. The code requires status _1 before invoicing and
 * status _4 before a retry.
 */
package com.calnelor.local.land.service;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.StatBillUploadRequestEntity;
import com.calnelor.local.crc.commons.service.StatBillUploadRequestService;
import com.calnelor.local.crc.feedback.domain.SalesBillUploadReturn;
import com.calnelor.local.crc.openapi.domain.InvoiceFailedRetryRequest;
import com.calnelor.local.crc.openapi.domain.SalesBillRequest;
import com.calnelor.local.crc.openapi.service.InvoiceFailedRetryService;
import com.calnelor.local.crc.openapi.service.SalesBillUploadService;
import com.calnelor.local.land.converters.BillConverter;
import com.calnelor.local.land.entity.BizOrder;
import com.calnelor.local.land.entity.OrderDetail;
import com.calnelor.local.land.enums.CompareStatus;
import com.calnelor.local.land.enums.OriginCode;
import com.calnelor.local.land.model.JcBillRequest;
import com.calnelor.local.ssdp.service.SsdpService;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
@AllArgsConstructor
public class BillUploadService {

  private static final Logger log = LoggerFactory.getLogger(BillUploadService.class);
  private final BillInvoiceService billInvoiceService;
  private final RedissonClient redissonClient;

  private final BizOrderService bizOrderService;
  private final BillConverter billConverter;
  private final SsdpService ssdpService;

  private final StatBillUploadRequestService statBillUploadRequestService;

  private final OrderDetailService orderDetailService;
  private final CompareBillInvoiceService compareBillInvoiceService;

  private final SalesBillUploadService salesBillUploadService;

  private final InvoiceFailedRetryService invoiceFailedRetryService;

  /**
   * 集采单据上传
   */
  @Transactional(rollbackFor = Exception.class)
  public XResult jcBillUpload(JcBillRequest salesBillRequest) {
    // 业务单号加锁
    RLock lock = redissonClient.getLock("JC_BILL_UPLOAD:" + salesBillRequest.getSalesBillMain().getSalesbillNo());
    // The lock is keyed by sales bill number, so uploads of the same bill run one at a time; the
    // 10-second lease frees the lock even if unlock never runs.
    lock.lock(10, TimeUnit.SECONDS);
    try {
      // The duplicate check runs under the lock, so a second request for an existing bill number
      // fails without writing anything.
      BizOrder bizOrder = bizOrderService.bySalesBillNo(salesBillRequest.getSalesBillMain().getSalesbillNo());
      if (bizOrder != null) {
        return XResult.fail("单据已存在");
      }

    // 保存主表数据
    Long id = bizOrderService.save(salesBillRequest.getSalesBillMain());
    // Details and invoices are saved after the main row so that they can use its new id and the
    // same bill number.
    orderDetailService.saveBatch(id, salesBillRequest.getSalesBillMain().getSalesbillNo(),
        salesBillRequest.getSalesBillDetails());
    billInvoiceService.saveBatch(id, salesBillRequest.getSalesBillMain().getSalesbillNo(),
        salesBillRequest.getInvoiceList());

    // A bill type of 确认函 goes to notMatchItem; every other type, including null, goes to
    // matchItem.
    if ("确认函".equals(salesBillRequest.getSalesBillMain().getSalesbillType())) {
      compareBillInvoiceService.notMatchItem(id);
    } else {
      compareBillInvoiceService.matchItem(id);
    }

    return XResult.ok();
    } finally {
      // 事务提交后再释放锁, 否则并发请求查不到未提交的本单
      TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
        // registerSynchronization needs active transaction synchronization, which @Transactional
        // supplies; without it the call throws IllegalStateException and the lock is held until
        // its lease ends.
        @Override
        public void afterCompletion(int status) {
          // afterCompletion runs after a commit or a rollback, so the lock is released either way.
          lock.unlock();
        }
      });
    }
  }

  /**
   * If any loaded order is not in status _1, the whole call fails before anything is sent. Ids
   * with no matching row are simply absent from the loaded list. Orders are uploaded one at a time
   * without a transaction, so earlier uploads stay in place if a later one fails.
   */
  public XResult jcMakeInvoice(List<Long> billIds) {

    Collection<BizOrder> byIds = bizOrderService.listByIds(billIds);

    Optional<BizOrder> compareFail = byIds.stream()
        .filter(it -> !CompareStatus._1.getCode().equals(it.getCompareStatus()))
        .findAny();
    // 如果存在比对失败的单据，则返回错误
    if (compareFail.isPresent()) {
      return XResult.fail("只有比对一致才能开票");
    }

    XResult failed = null;
    for (BizOrder bizOrder : byIds) {
      List<OrderDetail> orderDetails = orderDetailService.byBillId(bizOrder.getId());
      Optional<OrderDetail> any = orderDetails.stream()
          .filter(it -> StringUtils.isBlank(it.getGoodsTaxNo()))
          .findAny()
          ;

      // A blank tax code returns at once, but orders earlier in the loop have already been
      // uploaded and had their status changed.
      if (any.isPresent()) {
        return XResult.fail("税编信息存在空值无法开票。");
      }

      // The request is built only from the stored order and its details; the invoice pairs are not
      // included.
      SalesBillRequest salesBillRequest = new SalesBillRequest();
      salesBillRequest.setSalesBillMain(billConverter.map(bizOrder));
      salesBillRequest.setSalesBillDetails(billConverter.mapItem(orderDetails));
      XResult xResult = salesBillUploadService.billUpload(salesBillRequest);

      if (xResult.isOk()) {

        // Of these two conditional updates, only the one that matches the current status changes
        // the row: _1 becomes _2, or _4 becomes _2.
        bizOrderService.updateCompareStatusById(bizOrder.getId(), CompareStatus._2, CompareStatus._1);
        bizOrderService.updateCompareStatusById(bizOrder.getId(), CompareStatus._2, CompareStatus._4);

      } else {
        // The loop keeps going, and only the last failure is kept; for example, if orders 1 and 3
        // of 3 fail, order 3's result is returned.
        failed = xResult;
      }
    }
    return failed != null ? failed : XResult.ok();
  }

  /**
   * The deletions and the per-order notices and stat updates all run in one transaction.
   */
  @Transactional(rollbackFor = Exception.class)
  public void jcCancel(List<Long> billId) {

    // The orders are loaded before they are deleted because the notices below need their bill
    // number, type and origin code.
    Collection<BizOrder> list = bizOrderService.listByIds(billId);

    // 业务单移除
    bizOrderService.removeByIds(billId);
    // 明细移除
    orderDetailService.removeByBillIds(billId);
    // 发票移除
    billInvoiceService.removeByBillIds(billId);
    // 发票选票移除
    compareBillInvoiceService.removeByBillIds(billId);

    list.forEach(it -> {

      SalesBillUploadReturn result = new SalesBillUploadReturn();
      result.setIsInvalid("1");
      result.setSalesbillNo(it.getSalesbillNo());
      result.setSalesbillType(it.getSalesbillType());
      result.setProcessStatus("手动作废");
      // The ssdp routing key is the order's origin code followed by the JC origin code.
      ssdpService.execute(it.getOriginCode() + OriginCode.JC.getCode(), result);

      // Sets the push status to "1" on upload-request records that have the same sales bill
      // number.
      statBillUploadRequestService.lambdaUpdate()
          .set(StatBillUploadRequestEntity::getBillPushStatus, "1")
          .eq(StatBillUploadRequestEntity::getSalesbillNo, it.getSalesbillNo())
          .update();
    });
  }

  /**
   * 强制通过
   */
  public XResult jcForcePass(List<Long> ids) {
    // 查询item税编是否存在空值

    List<OrderDetail> orderDetails = orderDetailService.byBillIds(ids);
    // The tax-code check covers the details of all the given ids together; one blank code rejects
    // the whole batch and no status changes.
    Optional<OrderDetail> any = orderDetails.stream()
        .filter(it -> StringUtils.isBlank(it.getGoodsTaxNo()))
        .findAny()
        ;

    if (any.isPresent()) {
      return XResult.fail("税编信息存在空值无法强制通过。");
    }
    // Sets status _1 on every listed order, whatever its current status.
    bizOrderService.updateCompareSameByIds(ids);
    return XResult.ok();
  }

  /**
   * 重试调接口
   */
  public XResult jcReMakeInvoice(List<Long> ids) {
    Collection<BizOrder> byIds = bizOrderService.listByIds(ids);

    // Every loaded order must be in status _4; any other status rejects the call before any retry
    // is sent.
    Optional<BizOrder> compareFail = byIds.stream()
        .filter(it -> !CompareStatus._4.getCode().equals(it.getCompareStatus()))
        .findAny();

    // 如果存在非开票失败的单据，则返回错误
    if (compareFail.isPresent()) {
      return XResult.fail("只有开票失败才能重试");
    }

    // count holds the number of orders that are treated as successful.
    Integer count = 0;
    for (BizOrder order : byIds) {
      InvoiceFailedRetryRequest retryRequest = new InvoiceFailedRetryRequest();
      retryRequest.setBizOrderNo(order.getSalesbillNo());
      retryRequest.setOriginCode(order.getOriginCode());
      retryRequest.setSellerTaxNo(order.getSellerTaxNo());
      XResult retryByBusinessNo = invoiceFailedRetryService.retryByBusinessNo(retryRequest);

      if (retryByBusinessNo.isOk()) {
        count++;
        // A successful retry moves the order from _4 to _2.
        bizOrderService.updateCompareStatusById(order.getId(), CompareStatus._2, CompareStatus._4);
      } else {
        // 业务单已完全开票时也计为成功
        if ("BIZORD0051".equals(retryByBusinessNo.getCode())
            && "业务单已完全开票，不能发起开票".equals(retryByBusinessNo.getString("message"))) {
          // The already-fully-invoiced error also counts as a success and moves the order to _3
          // from either _1 or _4.
          count++;
          bizOrderService
              .updateCompareStatusById(order.getId(), CompareStatus._3, CompareStatus._1);

          bizOrderService
              .updateCompareStatusById(order.getId(), CompareStatus._3, CompareStatus._4);
        }
      }
    }

    // If every order counts, for example 3 of 3, the result is 重试成功; some, for example 1 of 3,
    // gives 部分成功; none gives 重试失败. An empty list gives 0 of 0, which counts as all.
    if (count.compareTo(byIds.size()) == 0) {
      return XResult.ok("重试成功");
    } else if (count > 0 && count < byIds.size()) {
      return XResult.ok("部分成功");
    }
    return XResult.fail("重试失败");
  }


}
