package com.calnelor.local.land;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.servlet.StatInvInvoiceController;
import com.calnelor.local.crc.openapi.domain.SalesBillDetails;
import com.calnelor.local.crc.openapi.domain.SalesBillMain;
import com.calnelor.local.land.entity.BizOrder;
import com.calnelor.local.land.entity.CompareBillInvoice;
import com.calnelor.local.land.entity.OrderDetail;
import com.calnelor.local.land.entity.PurInvoiceItem;
import com.calnelor.local.land.model.JcBillInvoice;
import com.calnelor.local.land.model.JcBillRequest;
import com.calnelor.local.land.service.BillUploadService;
import com.calnelor.local.land.service.BizOrderService;
import com.calnelor.local.land.service.CompareBillInvoiceService;
import com.calnelor.local.land.service.OrderDetailService;
import com.calnelor.local.land.service.PurInvoiceItemService;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * CRLandApplication with the README's settings (application.yml, -Denv=LOCAL from the pom) against the local
 * MariaDB, Redis and RabbitMQ.
 */
@SpringBootTest(classes = CRLandApplication.class)
class CRLandApplicationTest {

    @Autowired
    private RabbitListenerEndpointRegistry listenerRegistry;
    @Autowired
    private AmqpAdmin amqpAdmin;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private StatInvInvoiceController statInvInvoiceController;
    @Autowired
    private BillUploadService billUploadService;
    @Autowired
    private BizOrderService bizOrderService;
    @Autowired
    private OrderDetailService orderDetailService;
    @Autowired
    private CompareBillInvoiceService compareBillInvoiceService;
    @Autowired
    private PurInvoiceItemService purInvoiceItemService;

    @Test
    void startsListeningOnTheCustomerQueue() {
        assertFalse(listenerRegistry.getListenerContainers().isEmpty());
        listenerRegistry.getListenerContainers().forEach(c -> assertTrue(c.isRunning()));
        assertNotNull(amqpAdmin.getQueueProperties("crland"));
    }

    @Test
    void invoiceTotalsCountRequestsAndDistinctInvoicesByType() {
        jdbc.update("DELETE FROM t_stat_inv_verify_request WHERE YEAR = '2001'");
        jdbc.update("DELETE FROM t_stat_inv_verify_result WHERE YEAR = '2001'");
        jdbc.update("DELETE FROM t_stat_inv_auth_result WHERE YEAR = '2001'");
        String verify = "INSERT INTO t_stat_inv_verify_request (INVOICE_CODE, INVOICE_NO, INVOICE_TYPE, YEAR, MONTH) VALUES (?, ?, ?, '2001', ?)";
        jdbc.update(verify, "A", "1", "c", "01");
        jdbc.update(verify, "A", "1", "c", "01");
        jdbc.update(verify, "", "2", "ce", "01");
        jdbc.update(verify, "S", "3", "s", "01");
        jdbc.update(verify, "S", "4", "s", "02");
        jdbc.update("INSERT INTO t_stat_inv_verify_result (INVOICE_CODE, INVOICE_NO, INVOICE_TYPE, YEAR, MONTH) VALUES ('A', '1', 'c', '2001', '01')");
        String auth = "INSERT INTO t_stat_inv_auth_result (INVOICE_CODE, INVOICE_NO, AUTH_STATUS, YEAR, MONTH) VALUES (?, ?, ?, '2001', '01')";
        jdbc.update(auth, "A", "1", "4");
        jdbc.update(auth, "S", "3", "2");

        Map<String, Object> query = new HashMap<>();
        query.put("invoiceDate", "2001-01");
        List<JSONObject> data = statInvInvoiceController.invoiceTotal(query).getData();
        JSONObject total = data.get(0);

        assertEquals(3, total.getIntValue("verifycCount"));   // c + ce requests
        assertEquals(2, total.getIntValue("verifycCount1"));  // distinct c/ce invoices
        assertEquals(1, total.getIntValue("verifysCount"));   // month 02 left out
        assertEquals(1, total.getIntValue("checkcCount"));
        assertEquals(0, total.getIntValue("checksCount"));
        assertEquals("1", total.getString("authCount"));      // authStatus defaults to 4
    }

    @Test
    void jcBillUploadComparesItsLinesWithTheInvoiceItems() {
        String no = "JC" + System.nanoTime();
        PurInvoiceItem item = new PurInvoiceItem();
        item.setInvoiceNo(no);
        item.setInvoiceCode("");
        item.setItemName("钢筋");
        item.setItemSpec("HRB400");
        item.setQuantityUnit("吨");
        item.setQuantity(new BigDecimal("2"));
        item.setGoodsTaxNo("1080202");
        purInvoiceItemService.save(item);

        JcBillRequest request = new JcBillRequest();
        SalesBillMain main = new SalesBillMain();
        main.setSalesbillNo(no);
        main.setSalesbillType("集采");
        main.setOriginCode("JC");
        request.setSalesBillMain(main);
        request.setSalesBillDetails(Arrays.asList(detail("钢筋", "HRB400", "2"), detail("水泥", "P.O42.5", "5")));
        JcBillInvoice invoice = new JcBillInvoice();
        invoice.setInvoiceNo(no);
        request.setInvoiceList(Collections.singletonList(invoice));

        assertTrue(billUploadService.jcBillUpload(request).isOk());

        BizOrder order = bizOrderService.bySalesBillNo(no);
        assertEquals("0", order.getCompareStatus());          // one line has no invoice item
        List<CompareBillInvoice> compared = compareBillInvoiceService.lambdaQuery()
                .eq(CompareBillInvoice::getCywdId, order.getId()).list();
        assertEquals(Arrays.asList("0", "1"), compared.stream()
                .map(CompareBillInvoice::getCompareResult).sorted().collect(Collectors.toList()));
        OrderDetail matched = orderDetailService.byBillId(order.getId()).stream()
                .filter(d -> "钢筋".equals(d.getItemName())).findFirst().get();
        assertEquals("1080202", matched.getGoodsTaxNo());     // tax number taken from the invoice item

        XResult again = billUploadService.jcBillUpload(request);
        assertFalse(again.isOk());
        assertEquals("单据已存在", again.getMsg());
    }

    @Test
    void jcBillUploadComparesUnmatchedLinesWithoutASpec() {
        String no = "JC" + System.nanoTime();
        JcBillRequest request = new JcBillRequest();
        SalesBillMain main = new SalesBillMain();
        main.setSalesbillNo(no);
        main.setSalesbillType("集采");
        request.setSalesBillMain(main);
        // no invoice items: both lines stay unmatched, one of them has no spec
        request.setSalesBillDetails(Arrays.asList(detail("水泥", null, "5"), detail("水泥", "P.O42.5", "5")));

        assertTrue(billUploadService.jcBillUpload(request).isOk());
        Long id = bizOrderService.bySalesBillNo(no).getId();
        assertEquals(2, compareBillInvoiceService.lambdaQuery().eq(CompareBillInvoice::getCywdId, id).count());
    }

    private static SalesBillDetails detail(String name, String spec, String quantity) {
        SalesBillDetails detail = new SalesBillDetails();
        detail.setItemName(name);
        detail.setItemSpec(spec);
        detail.setQuantityUnit("吨");
        detail.setQuantity(new BigDecimal(quantity));
        return detail;
    }
}
