package com.calnelor.apollo.components.zkh;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.ZKH;
import com.calnelor.apollo.client.service.InvoiceInvalidLoggerService;
import com.calnelor.apollo.client.service.InvoicePurchaserPushLoggerService;
import com.calnelor.apollo.client.service.SettlementUploadLoggerService;
import com.calnelor.apollo.components.zkh.bean.EntryNameMatch;
import com.calnelor.apollo.components.zkh.bean.InvoiceInvalidLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.bean.SettlementUploadLoggerWithBLOBs;
import com.calnelor.apollo.msg.SealedMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The four message kinds the message server pushes, each ending on its RabbitMQ exchange.
 */
class MessageServerMessagesTest extends ZkhTestSupport {

    @Autowired
    SettlementUploadLoggerService settlementUploadLoggerService;
    @Autowired
    InvoiceInvalidLoggerService invoiceInvalidLoggerService;
    @Autowired
    InvoicePurchaserPushLoggerService invoicePurchaserPushLoggerService;

    @BeforeEach
    void connected() {
        await(() -> MESSAGE_SERVER.isConnected(USER_ID), USER_ID + " connected to the message server");
    }

    void push(String requestName, String groupFlag, String payload) {
        Map<String, String> others = new HashMap<>();
        others.put("groupFlag", groupFlag);
        others.put("payLoadId", uid());
        SealedMessage.Header header = new SealedMessage.Header(USER_ID, requestName + "_" + uid(), others);
        assertEquals(1, MESSAGE_SERVER.push(new SealedMessage(header, new SealedMessage.Payload(payload))));
    }

    /** an uploaded settlement whose line 10 became settlementItemId {sjm}#A1000 */
    SettlementUploadLoggerWithBLOBs uploaded(String s, String sjm) {
        SettlementUploadLoggerWithBLOBs upload = new SettlementUploadLoggerWithBLOBs();
        upload.setSettlementNo(s);
        upload.setRequestNo("R-" + s);
        upload.setExt4(sjm);
        upload.setExt1("[{\"zkhItemId\":\"10\",\"settlementItemId\":\"" + sjm + "#A1000\"}]");
        settlementUploadLoggerService.save(upload);
        return upload;
    }

    @Test
    void settlementResultMapsLineIdsBackForSap() {
        String s = uid(), sjm = uid();
        uploaded(s, sjm);
        String results = listen(ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SETTLEMENT_RESULT_ROUTING_KEY);
        push("settlementResult", ZKH.GROUPFLAG, "{\"settlementResult\":{\"settlementNo\":\"" + s + "\",\"status\":\"1\",\"result\":\"-1\","
                + "\"resultMsg\":\"00020.检验不通过([05001]:明细金额信息校验失败。结算单明细号为[" + sjm + "#A1000]的记录\"}}");
        JSONObject result = receive(results, s).getJSONObject("settlementResult");
        assertEquals("R-" + s, result.getString("requestNo"));
        assertEquals("00020.检验不通过([05001]:明细金额信息校验失败。结算单明细号为10的记录", result.getString("resultMsg"));
        awaitValue("1", "select send_status from settlement_result_logger where settlement_no = ?", s);
    }

    @Test
    void settlementVoidUnknownToPlatformClearsMailInvoice() {
        String s = uid();
        SettlementUploadLoggerWithBLOBs upload = uploaded(s, uid());
        upload.setYjkp("X");
        settlementUploadLoggerService.update(upload);
        InvoiceInvalidLoggerWithBLOBs invalid = new InvoiceInvalidLoggerWithBLOBs();
        invalid.setSettlementNo(s);
        invalid.setRequestNo("V-" + s);
        invoiceInvalidLoggerService.save(invalid);
        String results = listen(ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SETTLEMENT_RESULT_ROUTING_KEY);
        push("settlementResult", ZKH.GROUPFLAG, "{\"settlementNo\":\"" + s + "\",\"status\":\"0\",\"result\":\"-1\",\"resultMsg\":\"未匹配到对应状态的结算单信息\"}");
        JSONObject result = receive(results, s).getJSONObject("settlementResult");
        assertEquals("1", result.getString("result"));
        assertEquals("V-" + s, result.getString("requestNo"));
        awaitValue("", "select yjkp from settlement_upload_logger where id = ?", upload.getId());
    }

    @Test
    void sellerInvoicePushCarriesLinesBeforeMerge() {
        String s = uid(), sjm = uid();
        uploaded(s, sjm);
        String seller = listen(ZKH.SELLER_EXCHANGE, ZKH.SELLER_ROUTING_KEY);
        push("sellerInvoicePush", ZKH.GROUPFLAG, "{\"sellerInvoiceMain\":{\"settlementNo\":\"" + s + "\",\"status\":\"1\",\"invoiceNo\":\"N" + s
                + "\",\"invoiceCode\":\"C1\"},\"sellerInvoiceDetails\":[{\"settlementItemId\":\"" + sjm + "#A1000\"}]}");
        JSONObject invoice = receive(seller, s);
        assertEquals("10", invoice.getJSONArray("item").getJSONObject(0).getString("zkhItemId"));
        awaitValue("1", "select send_status from seller_invoice_push_logger where invoice_no = ?", "N" + s);
    }

    @Test
    void sellerInvoiceInstructionResultGoesToSap() {
        String n = uid();
        InvoiceInvalidLoggerWithBLOBs invalid = new InvoiceInvalidLoggerWithBLOBs();
        invalid.setInvoiceNo(n);
        invalid.setInvoiceCode("C1");
        invalid.setRequestNo("V-" + n);
        invoiceInvalidLoggerService.save(invalid);
        String results = listen(ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SETTLEMENT_RESULT_ROUTING_KEY);
        push("sellerInvoiceInstructionResult", ZKH.GROUPFLAG, "{\"settlementNo\":\"S" + n + "\",\"invoiceNo\":\"" + n
                + "\",\"invoiceCode\":\"C1\",\"result\":\"1\",\"resultMsg\":\"作废成功\"}");
        JSONObject result = receive(results, n).getJSONObject("settlementResult");
        assertEquals("V-" + n, result.getString("requestNo"));
        assertEquals("0", result.getString("status"));
        awaitValue("1", "select invalidate_flag from seller_invoice_instruction_result_logger where invoice_no = ?", n);
    }

    @Test
    void invoicePurchaserPushAddsSkuAndSkipsOtherGroups() throws Exception {
        String n = uid();
        invoicePurchaserPushLoggerService.saveEntryNameMatch(new EntryNameMatch("SKU-" + n, "阀门" + n, "DN50", "MM1", "9133"));
        String vc = listen(ZKH.INVOICE_PURCHASER_PUSH_EXCHANGE, ZKH.INVOICE_PURCHASER_PUSH_ROUTING_KEY);
        String invoice = "{\"purchaserInvoiceMain\":{\"invoiceNo\":\"%s\",\"invoiceCode\":\"C1\",\"sellerTaxNo\":\"9133\",\"settlementNo\":\"\","
                + "\"scanInvoiceImageUrl\":\"http://localhost/img\"},\"purchaserInvoiceDetails\":[{\"cargoName\":\"阀门" + n + "\",\"itemSpec\":\"DN50\"}]}";
        push("invoicePurchaserPush", "OTHER", String.format(invoice, "X" + n));
        push("invoicePurchaserPush", ZKH.GROUPFLAG, String.format(invoice, n));
        JSONObject detail = receive(vc, "\"" + n).getJSONArray("purchaserInvoiceDetails").getJSONObject(0);
        assertEquals("SKU-" + n, detail.getString("sku"));
        assertEquals("MM1", detail.getString("mm"));
        awaitValue("1", "select send_status from invoice_purchaser_push_logger where invoice_no = ?", n);
        // the other group's invoice, pushed first, was skipped
        Thread.sleep(500);
        assertEquals(0, jdbc.queryForObject("select count(*) from invoice_purchaser_push_logger where invoice_no = ?", Integer.class, "X" + n));
    }
}
