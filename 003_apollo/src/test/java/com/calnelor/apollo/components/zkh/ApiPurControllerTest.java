package com.calnelor.apollo.components.zkh;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.ZKH;
import com.calnelor.apollo.client.service.InvoicePurchaserPushLoggerService;
import com.calnelor.apollo.components.zkh.bean.EntryNameMatch;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The HTTP endpoints under /api-pur.
 */
class ApiPurControllerTest extends ZkhTestSupport {

    @Autowired
    InvoicePurchaserPushLoggerService invoicePurchaserPushLoggerService;

    @Test
    void verifiedInvoiceIsPushedToVc() {
        String n = uid();
        invoicePurchaserPushLoggerService.saveEntryNameMatch(new EntryNameMatch("SKU-" + n, "轴承" + n, "6204", "MM2", "9144"));
        String vc = listen(ZKH.INVOICE_PURCHASER_PUSH_EXCHANGE, ZKH.INVOICE_PURCHASER_PUSH_ROUTING_KEY);
        JSONObject upload = JSON.parseObject(post("/api-pur/verifiyUpload", JSON.parseObject("{invoiceNo:'" + n + "',invoiceCode:'C2',"
                + "sellerTaxNo:'9144',amountWithTax:'113',invoiceDetails:[{cargoName:'轴承" + n + "',itemSpec:'6204',quantity:'1'}]}")));
        assertEquals("TXWRVC0001", upload.getString("code"));

        JSONObject query = new JSONObject();
        query.put("task-id", upload.getJSONObject("result").getString("taskId"));
        query.put("url", "http://localhost/scan/" + n);
        assertEquals("TXWRVC0001", JSON.parseObject(post("/api-pur/verifiyResult", query)).getString("code"));
        JSONObject invoice = receive(vc, n);
        assertEquals("http://localhost/scan/" + n, invoice.getJSONObject("purchaserInvoiceMain").getString("scanInvoiceImageUrl"));
        assertEquals("SKU-" + n, invoice.getJSONArray("purchaserInvoiceDetails").getJSONObject(0).getString("sku"));
        awaitValue("1", "select send_status from invoice_purchaser_push_logger where invoice_no = ?", n);

        query.put("task-id", "unknown");
        assertEquals("TXWRVC0004", JSON.parseObject(post("/api-pur/verifiyResult", query)).getString("code"));
    }

    @Test
    void testEndpoints() {
        assertEquals("success", rest.getForObject("/api-pur/request", String.class));
        assertEquals("成功", post("/api-pur/testXXfk", JSON.parseArray("[{settlementItemId:'4e157c117f7a4b46befb#i4qY6dnn1',zkhItemId:'10'}]")));
        String n = uid();
        String vc = listen(ZKH.INVOICE_PURCHASER_PUSH_EXCHANGE, ZKH.INVOICE_PURCHASER_PUSH_ROUTING_KEY);
        JSONObject invoice = JSON.parseObject("{purchaserInvoiceMain:{invoiceNo:'" + n + "',scanInvoiceImageUrl:'u'},purchaserInvoiceDetails:[{cargoName:'x'}]}");
        assertEquals(null, post("/api-pur/testJXFP", invoice));
        assertEquals("成功", post("/api-pur/MoNiRZ", invoice));
        receive(vc, n);
    }
}
