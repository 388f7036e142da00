package com.calnelor.local.land;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.local.base.util.XDateUtils;
import com.calnelor.local.crc.openapi.domain.InvoiceAutoAuthRequest;
import com.calnelor.local.crc.openapi.service.InvoiceAutoAuthService;
import com.calnelor.stub.message.MessageServer;
import com.calnelor.stub.platform.PlatformApiStub;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * With the SDK's TCP channel on (the message-server stand-in in this JVM) the two SDK events reach
 * PrefabricatedInvoiceListener and RedletterConfirmationBriefListener; with an auto-auth request configured the auth
 * job, on a cron of every second, sends a failed auth to the platform again.
 */
@SpringBootTest(classes = CRLandApplication.class, properties = {
        "local.global.customerNo=" + InboundTestSupport.CUSTOMER_NO,
        "janus.sdk.janus-enabled=true",
        "tcp.client.userId=" + InboundTestSupport.CUSTOMER_NO,
        "openapi.auto.auth.request=1",
        "openapi.auto.auth.request.cron=* * * * * ?"})
class SdkAndJobInboundTest extends InboundTestSupport {

    static MessageServer messageServer;

    @Autowired
    private InvoiceAutoAuthService invoiceAutoAuthService;

    @DynamicPropertySource
    static void messageServer(DynamicPropertyRegistry registry) throws Exception {
        Properties settings = MessageServer.settings();
        settings.setProperty("message.server.port", "0");
        messageServer = new MessageServer(settings).start();
        registry.add("tcp.server.ip", () -> "localhost");
        registry.add("tcp.server.port", messageServer::getPort);
    }

    @Test
    void preInvoiceNotifyEventIsPushed() {
        String bill = no();
        send("pre_invoice_notify_event", "{\"preInvoiceMain\":{\"salesbillNo\":\"" + bill + "\",\"invoiceType\":\"ce\"}}");
        JSONObject push = awaitPush("preInvoiceNotifyEvent", p -> bill.equals(p.getJSONObject("preInvoiceMain").getString("salesbillNo")));
        assertEquals("ce", push.getJSONObject("preInvoiceMain").getString("invoiceType"));
    }

    @Test
    void redletterResultIsPushedToTheSystemOfItsBlueInvoicesBill() {
        String bill = jcBill("ce", "3");
        String invoiceNo = "24" + String.format("%018d", System.nanoTime());
        jdbc.update("INSERT INTO t_sales_invoice_main (salesbill_no, invoice_no, invoice_code) VALUES (?, ?, '')", bill, invoiceNo);
        send("redletter-confirmation-brief-result", "{\"result\":{\"redLetterNumber\":\"RL" + bill + "\",\"originalInvoiceNo\":\"" + invoiceNo + "\"}}");
        JSONObject push = awaitPush("redLetterResultJC", p -> invoiceNo.equals(p.getJSONObject("result").getString("originalInvoiceNo")));
        assertEquals("RL" + bill, push.getJSONObject("result").getString("redLetterNumber"));
    }

    @Test
    void authJobSendsAFailedAuthAgain() {
        InvoiceAutoAuthRequest failed = new InvoiceAutoAuthRequest();
        failed.setCode("90001");
        failed.setInvoiceCode("3100231130");
        failed.setInvoiceNo(no());
        failed.setTaxPeriod("202401");
        failed.setCreateDate(XDateUtils.format(new Date()));
        failed.setAutoRequestCount(0);
        invoiceAutoAuthService.save(failed);
        try {
            JSONObject sent = await(() -> PlatformApiStub.RECEIVED.stream()
                    .filter(r -> r.path.equals("/api/pur/invoice/auth") && r.body.contains(failed.getInvoiceNo()))
                    .map(r -> JSON.parseObject(r.body)).findFirst().orElse(null));
            assertEquals("202401", sent.getString("taxPeriod"));
            assertEquals("3100231130", sent.getString("invoiceCode"));
        } finally {
            invoiceAutoAuthService.removeById(failed.getId());
        }
    }

    private static void send(String eventType, String body) {
        await(() -> messageServer.isConnected(CUSTOMER_NO));
        Map<String, String> others = new HashMap<>();
        others.put("payLoadId", eventType);
        others.put("others_destinations", "[\"" + CUSTOMER_NO + "\"]");
        assertEquals(1, messageServer.push(new SealedMessage(new SealedMessage.Header("platform", eventType, others), new SealedMessage.Payload(body))));
    }
}
