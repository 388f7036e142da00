package com.calnelor.apollo.components.zkh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.ZKH;
import com.calnelor.apollo.client.service.InvoicePurchaserPushLoggerService;
import com.calnelor.apollo.client.service.SellerInvoicePushLoggerService;
import com.calnelor.apollo.client.service.SettlementResultLoggerService;
import com.calnelor.apollo.components.zkh.bean.InvoicePurchaserPushLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.bean.SellerInvoicePushLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.bean.SettlementResultLoggerWithBLOBs;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The seven RabbitMQ listeners: SAP/VC message in, platform call, log row, ack to SAP.
 */
class RabbitListenersTest extends ZkhTestSupport {

    @Autowired
    SettlementResultLoggerService settlementResultLoggerService;
    @Autowired
    SellerInvoicePushLoggerService sellerInvoicePushLoggerService;
    @Autowired
    InvoicePurchaserPushLoggerService invoicePurchaserPushLoggerService;

    @Test
    void settlementUploadMergesLinesAndAppliesBill() {
        String s = uid();
        String acks = listen(ZKH.EXCHANGE, ZKH.ROUTING_KEY);
        assertEquals("成功", post("/api-pur/testSC", bill(s)));

        assertEquals("PYT-007", receive(acks, "R-" + s).getJSONObject("item").getString("zinterface"));
        JSONObject main = platformGot("/api/applyBill", s).getJSONArray("main").getJSONObject(0);
        assertEquals(1, main.getJSONArray("details").size());
        assertEquals(0, main.getJSONArray("details").getJSONObject(0).getBigDecimal("quantity").compareTo(new java.math.BigDecimal("15")));
        assertEquals(0, main.getBigDecimal("amountWithTax").compareTo(new java.math.BigDecimal("169.5")));
        awaitValue("1", "select send_status from settlement_upload_logger where settlement_no = ?", s);
        String relation = jdbc.queryForObject("select ext1 from settlement_upload_logger where settlement_no = ?", String.class, s);
        assertEquals(2, JSON.parseArray(relation).size());
    }

    @Test
    void refusedOrInvalidSettlementsGoBackToSap() {
        String results = listen(ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SETTLEMENT_RESULT_ROUTING_KEY);
        // platform refuses a settlement without lines
        String empty = uid();
        JSONObject bill = bill(empty);
        bill.getJSONArray("ITEM").clear();
        post("/api-pur/testSC", bill);
        JSONObject result = receive(results, empty).getJSONObject("settlementResult");
        assertEquals("-1", result.getString("result"));
        assertTrue(result.getString("resultMsg").contains("明细不能为空"));
        awaitValue("1", "select send_status from settlement_result_logger where settlement_no = ?", empty);

        // red e-invoice without the original invoice never reaches the platform
        String red = uid();
        bill = bill(red);
        bill.getJSONObject("HEAD").fluentPut("FKART", "RE").put("ZPZFFP", "05");
        post("/api-pur/testSC", bill);
        assertTrue(receive(results, red).getJSONObject("settlementResult").getString("resultMsg").contains("原始发票号码或代码不能为空"));
        assertNull(received("/api/applyBill", red));
    }

    @Test
    void settlementsWithEmptyDiscountsApplyBills() {
        // an empty discount (NETWR1) reads as none, on separate and on merged lines
        for (String merge : new String[]{"", "X"}) {
            String s = uid();
            JSONObject bill = bill(s);
            bill.getJSONObject("HEAD").put("ZHBKP", merge);
            for (int i = 0; i < bill.getJSONArray("ITEM").size(); i++) {
                bill.getJSONArray("ITEM").getJSONObject(i).put("NETWR1", "");
            }
            post("/api-pur/testSC", bill);
            assertEquals(merge.isEmpty() ? 2 : 1, platformGot("/api/applyBill", s).getJSONArray("main").getJSONObject(0).getJSONArray("details").size());
            awaitValue("1", "select send_status from settlement_upload_logger where settlement_no = ?", s);
        }
    }

    @Test
    void mailSettlementFailureIsReportedAndKeptFailed() {
        String s = uid();
        String results = listen(ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SETTLEMENT_RESULT_ROUTING_KEY);
        JSONObject bill = bill(s);
        bill.getJSONArray("ITEM").getJSONObject(0).put("UNITPRICE", "");
        post("/api-pur/testYJSC", bill);
        JSONObject result = receive(results, s).getJSONObject("settlementResult");
        assertEquals("-1", result.getString("result"));
        assertEquals("R-" + s, result.getString("requestNo"));
        awaitValue("-1", "select send_status from settlement_upload_logger where settlement_no = ?", s);
    }

    @Test
    void mailInvoiceIsStoredNotSent() throws Exception {
        String s = uid();
        JSONObject bill = bill(s);
        bill.getJSONObject("HEAD").put("ZCKKHTS", "X");
        post("/api-pur/testSC", bill);
        awaitValue("X", "select yjkp from settlement_upload_logger where settlement_no = ?", s);
        Thread.sleep(500);
        assertNull(received("/api/applyBill", s));
    }

    @Test
    void mailSettlementUploadAppliesBill() {
        String s = uid();
        String acks = listen(ZKH.EXCHANGE, ZKH.ROUTING_KEY);
        post("/api-pur/testYJSC", bill(s));
        assertEquals("PYT-007", receive(acks, "R-" + s).getJSONObject("item").getString("zinterface"));
        assertEquals(2, platformGot("/api/applyBill", s).getJSONArray("main").getJSONObject(0).getJSONArray("details").size());
        awaitValue("1", "select send_status from settlement_upload_logger where settlement_no = ? and ext3 = 'New'", s);
    }

    @Test
    void voidsGoToSettlementOrInvoiceInstruction() {
        String acks = listen(ZKH.EXCHANGE, ZKH.ROUTING_KEY);
        String results = listen(ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SETTLEMENT_RESULT_ROUTING_KEY);
        // settlement void: the platform does not hold this settlement
        String s = uid();
        post("/api-pur/testZF", JSON.parseObject("{HEAD:{UUID:'R-" + s + "',VBELN:'" + s + "',ZPZFFP:'01',ZSTAUTS:'0'}}"));
        assertEquals("PYT-008", receive(acks, "R-" + s).getJSONObject("item").getString("zinterface"));
        assertEquals("未匹配到对应状态的结算单信息", receive(results, s).getJSONObject("settlementResult").getString("resultMsg"));
        assertEquals(s, platformGot("/api/swiftSettlementHandle", s).getString("settlementNo"));

        // invoice void
        String i = uid();
        post("/api-pur/testZF", JSON.parseObject("{HEAD:{UUID:'R-" + i + "',VBELN:'" + i + "',ZBILLING:'N" + i + "',ZBILLING1:'C1',ZSTAUTS:'0'}}"));
        assertEquals("1", platformGot("/api/sellerInvoiceInstruction", i).getString("invalidateFlag"));
        awaitValue("1", "select send_status from invoice_invalid_logger where invoice_no = ?", "N" + i);
    }

    @Test
    void invoiceCertificateAndBusinessProcessModifyTpStatus() {
        String acks = listen(ZKH.EXCHANGE, ZKH.ROUTING_KEY);
        String done = listen(ZKH.BUSINESS_PROCESS_EXCHANGE, ZKH.BUSINESS_PROCESS_ROUTING_KEY);
        String cancel = uid();
        rabbitTemplate.convertAndSend("sap.invoiceCertificate", "sap.invoiceCertificate.cancel", item(cancel, "S"));
        assertEquals("PYT-006", receive(acks, cancel).getJSONObject("item").getString("zinterface"));
        JSONObject result = receive(done, cancel);
        assertEquals("成功", result.getString("msg"));
        assertEquals("2", result.getString("code"));
        assertEquals("2", platformGot("/api/modifyTpStatus", cancel).getString("tpStatus"));
        awaitValue("1", "select send_status from business_process_logger where request_no = ?", cancel);

        String finish = uid();
        post("/api-pur/testYECL", JSON.parseObject(item(finish, "S")));
        assertEquals("PYT-003", receive(acks, finish).getJSONObject("item").getString("zinterface"));
        assertEquals("N" + finish, receive(done, finish).getString("invoiceNo"));
        awaitValue("1", "select send_status from business_process_logger where request_no = ?", finish);

        // purchaser invoices: ack only
        String purchaser = uid();
        post("/api-pur/testYECL", JSON.parseObject(item(purchaser, "P")));
        receive(acks, purchaser);
        assertNull(received("/api/modifyTpStatus", purchaser));
    }

    @Test
    void feedbackMarksLogsAcknowledged() {
        String r = uid();
        SettlementResultLoggerWithBLOBs result = new SettlementResultLoggerWithBLOBs();
        result.setRequestNo(r);
        result.setSendStatus("1");
        settlementResultLoggerService.save(result);
        SellerInvoicePushLoggerWithBLOBs push = new SellerInvoicePushLoggerWithBLOBs();
        push.setExt1(r);
        push.setSendStatus("1");
        sellerInvoicePushLoggerService.save(push);
        InvoicePurchaserPushLoggerWithBLOBs purchaser = new InvoicePurchaserPushLoggerWithBLOBs();
        purchaser.setRequestNo(r);
        purchaser.setSendStatus("1");
        invoicePurchaserPushLoggerService.save(purchaser);

        rabbitTemplate.convertAndSend("sap.feedback", "sap.feedback.pyt", feedback("PYT-009", r));
        rabbitTemplate.convertAndSend("sap.feedback", "sap.feedback.pyt", feedback("PYT-010", r));
        rabbitTemplate.convertAndSend("vc.feedback", "vc.feedback.pyt", feedback("PYT-011", r));
        awaitValue("2", "select send_status from settlement_result_logger where id = ?", result.getId());
        awaitValue("2", "select send_status from seller_invoice_push_logger where id = ?", push.getId());
        awaitValue("2", "select send_status from invoice_purchaser_push_logger where id = ?", purchaser.getId());
        awaitValue("3", "select count(*) from resend_logger where request_no = ?", r);
        assertEquals(1, jdbc.queryForObject("select count(*) from resend_logger where request_no = ? and send = 'VC'", Integer.class, r));
    }

    static String item(String id, String invoiceType) {
        return "{\"ITEM\":{\"XBLNR\":\"N" + id + "\",\"ZFPBH\":\"C1\",\"TPSTATUS\":\"2\",\"ZLSBH\":\"" + id + "\",\"INVOICE_TYPE\":\"" + invoiceType + "\"}}";
    }

    static String feedback(String zinterface, String requestNo) {
        return "{\"ITEM\":{\"ZINTERFACE\":\"" + zinterface + "\",\"ZREQUESTNO\":\"" + requestNo + "\"}}";
    }
}
