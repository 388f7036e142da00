package com.calnelor.local.land;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.repush.ApiLogRepushController;
import com.calnelor.local.crc.feedback.filter.AuthResultMessageFilter;

import java.time.Duration;
import java.util.Collections;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Platform messages on the feedback queue, one per eventType: FeedbackMessageRabbitListener, the event listener and
 * its handler chain, the push to the business-system stand-in (025's handlers route JC bills to the JC names and move
 * the order's compare status); a failure the filter refuses is not pushed; a logged message is repushed.
 */
class FeedbackInboundTest extends InboundTestSupport {

    @Autowired
    private AuthResultMessageFilter authResultFilter;
    @Autowired
    private ApiLogRepushController repushController;
    @Autowired
    private StringRedisTemplate redis;

    @Test
    void authResultIsPushedAndAFailureTheFilterRefusesIsNot() {
        String pushed = no();
        String refused = no();
        publish(authResult(pushed, "1", "认证成功"), "eventType", "authResultBack", "businessNo", pushed);
        JSONObject push = awaitPush("authResult", "invoiceNo", pushed);
        assertEquals("202401", push.getString("taxPeriod"));
        assertEquals("1", push.getString("code"));       // authStatus 8

        Set<String> blacklist = authResultFilter.getBlacklist();
        authResultFilter.setBlacklist(Collections.singleton("发票不存在"));
        try {
            publish(authResult(refused, "0", "发票不存在"), "eventType", "authResultBack", "businessNo", refused);
            String response = await(() -> jdbc.queryForList("SELECT RESPONSE FROM t_api_log WHERE KEYWORD = ?",
                    String.class, "【认证结果】平台下发的消息$" + refused).stream().findFirst().orElse(null));
            assertTrue(response.contains("认证结果不允许下发 - 发票不存在"), response);
        } finally {
            authResultFilter.setBlacklist(blacklist);
        }
        assertTrue(pushes("authResult").stream().noneMatch(p -> p.toString().contains(refused)));
    }

    @Test
    void billPushOfAJcBillGoesToJcAndFailsItsOrder() {
        String bill = jcBill("ce", "2");
        publish("{\"main\":[{\"salesbillNo\":\"" + bill + "\",\"processRemark\":\"购方税号有误\"}],"
                        + "\"items\":[{\"salesbillItemNo\":\"1\",\"processRemark\":\"税编有误\"}]}",
                "eventType", "billPush", "businessNo", bill, "status", "1", "code", "0");
        JSONObject push = awaitPush("billPushJC", "salesbillNo", bill);
        assertEquals("0", push.getString("processStatus"));
        assertEquals("税编有误", push.getJSONArray("errorInfo").getJSONObject(0).getString("processRemark"));
        assertEquals("4", compareStatus(bill));
        await(() -> "1".equals(jdbc.queryForObject(
                "SELECT bill_push_status FROM t_stat_bill_upload_request WHERE salesbill_no = ?", String.class, bill)));
    }

    @Test
    void autoMakeInvoiceFailureOfAJcBillGoesToJcAndFailsItsOrder() {
        String bill = jcBill("ce", "2");
        publish("{\"salesBillNos\":\"" + bill + "\",\"code\":\"0\",\"processlist\":[{\"errorMsg\":\"库存发票不足\"}]}",
                "eventType", "autoMakeInoiceType", "businessNo", bill);
        awaitPush("autoMakeInvoiceTypeJC", "salesBillNos", bill);
        assertEquals("4", compareStatus(bill));
        assertEquals("库存发票不足", jdbc.queryForObject("SELECT message FROM oqs_jcCrland_bizOrder WHERE salesbillNo = ?", String.class, bill));
    }

    @Test
    void invoiceMadeOutForAJcBillIsSavedPushedToJcAndCompletesItsOrder() {
        String bill = jcBill("ce", "2");
        publish("{\"invoiceMain\":{\"salesbillNo\":\"" + bill + "\",\"invoiceNo\":\"" + bill + "\",\"invoiceCode\":\"\",\"taxInvoiceSource\":\"qd\"},\"invoiceDetails\":[]}",
                "eventType", "invoice_makeout_notify_event", "businessNo", bill);
        awaitPush("invoiceMakeOutNotifyJC", p -> bill.equals(p.getJSONObject("invoiceMain").getString("salesbillNo")));
        assertEquals("3", compareStatus(bill));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM t_sales_invoice_main WHERE salesbill_no = ? AND invoice_no = ?", Integer.class, bill, bill));
    }

    @Test
    void blacklistResultIsPushedAndRepushedFromItsLog() {
        String taxNo = no();
        publish("{\"black\":{\"id\":\"1\"},\"blacklist\":[{\"blackCompanyName\":\"某公司\",\"blackCompanyTaxNo\":\"" + taxNo + "\",\"blackStatus\":\"1\"}]}",
                "eventType", "black-op-result", "businessNo", taxNo);
        await(() -> pushes("distBlacklist").stream().anyMatch(p -> p.toString().contains(taxNo)));

        Long logId = await(() -> jdbc.queryForList("SELECT ID FROM t_api_log WHERE KEYWORD = ?", Long.class,
                "【黑名单操作结果】平台下发的消息$" + taxNo).stream().findFirst().orElse(null));
        assertTrue(repushController.repush(logId).isOk());
        assertEquals(2, pushes("distBlacklist").stream().filter(p -> p.toString().contains(taxNo)).count());
    }

    @Test
    void verifyResultIsPushedAndEndsTheWaitForIt() {
        String invoiceNo = no();
        String pending = "veri_3100231130_" + invoiceNo + "_JC";     // written when the verify request was sent
        redis.opsForValue().set(pending, "{}", Duration.ofMinutes(5));
        publish("{\"code\":\"1\",\"message\":\"成功\",\"result\":{\"invoiceCode\":\"3100231130\",\"invoiceNo\":\"" + invoiceNo + "\","
                        + "\"status\":\"1\",\"complianceStatus\":\"1\",\"details\":[{\"cargoName\":\"钢筋\",\"quantity\":1,\"taxRate\":\"0.13\"}]}}",
                "eventType", "verifyResultBack", "businessNo", invoiceNo, "taskId", "K1");
        JSONObject push = awaitPush("verifyResult", p -> invoiceNo.equals(p.getJSONObject("invoiceMain").getString("invoiceNo")));
        assertEquals(1, push.getIntValue("code"));
        assertEquals("K1", push.getString("taskId"));
        assertEquals("钢筋", push.getJSONArray("invoiceDetails").getJSONObject(0).getString("cargoName"));
        assertFalse(Boolean.TRUE.equals(redis.hasKey(pending)));
    }

    private static String authResult(String invoiceNo, String code, String message) {
        return "{\"code\":\"" + code + "\",\"message\":\"" + message + "\",\"result\":{\"invoiceCode\":\"3100231130\",\"invoiceNo\":\""
                + invoiceNo + "\",\"authStatus\":\"8\",\"authTaxPeriod\":\"202401\"}}";
    }
}
