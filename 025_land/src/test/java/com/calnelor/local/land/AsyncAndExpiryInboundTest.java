package com.calnelor.local.land;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.function.XFunction;
import com.calnelor.local.base.retry.XRetryAspect;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.async.XAsyncAmqpTemplate;
import com.calnelor.local.crc.openapi.domain.InvoiceBusinessStatus;
import com.calnelor.local.crc.openapi.service.BusinessStatusService;
import com.calnelor.local.crc.openapi.service.ClaimsSheetService;
import com.calnelor.stub.platform.PlatformApiStub;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The claims in-account call through the async queue (XAsyncAmqpListener) with one @XRetry retry; one statistics
 * row per logged call; the two Redis key-expiry listeners.
 */
class AsyncAndExpiryInboundTest extends InboundTestSupport {

    private static final String BUSINESS_STATUS = "/api/pur/invoice/business-status";

    @Autowired
    private XAsyncAmqpTemplate asyncTemplate;
    @Autowired
    private ClaimsSheetService claimsSheetService;
    @Autowired
    private BusinessStatusService businessStatusService;
    @Autowired
    private XRetryAspect retryAspect;
    @Autowired
    private StringRedisTemplate redis;

    @Test
    void inAccountRunsFromTheAsyncQueueAndIsRetriedAfterAPlatformError() {
        String invoiceNo = no();
        Function<PlatformApiStub.Req, Object> route = PlatformApiStub.ROUTES.get(BUSINESS_STATUS);
        AtomicBoolean failed = new AtomicBoolean();
        PlatformApiStub.ROUTES.put(BUSINESS_STATUS, req -> {
            if (req.body.contains(invoiceNo) && failed.compareAndSet(false, true)) {
                throw new IllegalStateException("平台繁忙");          // HTTP 400
            }
            return route.apply(req);
        });
        Object scheduler = ReflectionTestUtils.getField(retryAspect, "scheduler");
        ReflectionTestUtils.setField(retryAspect, "scheduler", new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
                return super.schedule(command, 0, unit);              // not 5 minutes later
            }
        });
        try {
            JSONObject invoice = new JSONObject().fluentPut("claimNo", "CL" + invoiceNo).fluentPut("claimUse", "10")
                    .fluentPut("accountTime", "2024-01-31").fluentPut("invoiceCode", "3100231130").fluentPut("invoiceNo", invoiceNo);
            asyncTemplate.convertAndSend(invoice, (XFunction<JSONObject, XResult>) claimsSheetService::inAccountUpdate);

            // 入账(4)失败, 重试一次: 入账(4)、实报(6)
            List<Object> types = await(() -> {
                List<Object> sent = PlatformApiStub.RECEIVED.stream().filter(r -> r.path.equals(BUSINESS_STATUS) && r.body.contains(invoiceNo))
                        .map(r -> JSON.parseObject(r.body).get("businessType")).collect(Collectors.toList());
                return sent.size() == 3 ? sent : null;
            });
            assertEquals(Arrays.asList(4, 4, 6), types);
            List<String> calls = await(() -> {
                List<String> rows = jdbc.queryForList("SELECT CONCAT(business_type, ':', RETRY_COUNT, ':', CODE) FROM t_stat_inv_business_status "
                        + "WHERE INVOICE_NO = ? ORDER BY 1", String.class, invoiceNo);
                return rows.size() == 3 ? rows : null;
            });
            assertEquals(Arrays.asList("4:0:500", "4:1:1", "6:1:1"), calls);
        } finally {
            ReflectionTestUtils.setField(retryAspect, "scheduler", scheduler);
            PlatformApiStub.ROUTES.put(BUSINESS_STATUS, route);
        }
    }

    @Test
    void eachLoggedCallGivesOneStatisticsRow() throws Exception {
        JSONObject before = totals();
        String s = no(), c = no();
        ssdp("/openapi/verifyRequest", "{invoiceData:{invoiceCode:'3100',invoiceNo:'" + s + "',invoiceType:'s',amount:'1'}}");
        ssdp("/openapi/verifyRequest", "{invoiceData:{invoiceCode:'',invoiceNo:'" + c + "',invoiceType:'c',amount:'1'}}");
        InvoiceBusinessStatus status = new InvoiceBusinessStatus();
        status.setInvoiceCode("3100231130");
        status.setInvoiceNo(no());
        status.setBusinessNo("BN" + status.getInvoiceNo());
        status.setBusinessType(4);
        status.setBusinessStatus(0);
        assertTrue(businessStatusService.updateBusinessStatus(status).isOk());

        String[][] calls = {{"verify_request", s}, {"verify_request", c}, {"business_status", status.getInvoiceNo()}};
        for (String[] call : calls) {
            await(() -> jdbc.queryForObject("SELECT COUNT(*) FROM t_api_log WHERE KEYWORD LIKE ?", Integer.class, "%" + call[1] + "%") > 0);
        }
        Thread.sleep(1000);                                  // the API logs' own tasks have ended
        for (String[] call : calls) {
            assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM t_stat_inv_" + call[0] + " WHERE INVOICE_NO = ?", Integer.class, call[1]));
        }
        JSONObject after = totals();
        assertEquals(1, after.getIntValue("verifysCount") - before.getIntValue("verifysCount"));
        assertEquals(1, after.getIntValue("verifycCount") - before.getIntValue("verifycCount"));
    }

    @Test
    void anExpiredVerifyKeyPushesATimeoutResult() {
        String invoiceNo = no();
        redis.opsForValue().set("veri_3100231130_" + invoiceNo + "_JC", "{}", Duration.ofSeconds(1));
        JSONObject push = awaitPush("verifyResult", p -> invoiceNo.equals(p.getJSONObject("invoiceMain").getString("invoiceNo")));
        assertEquals(504, push.getIntValue("code"));
        assertEquals("网络超时，请重试!", push.getString("message"));
    }

    @Test
    void anExpiredBillUploadKeyPushesATimeoutResultToTheBillsSystem() {
        String bill = jcBill("ce", "2");
        redis.opsForValue().set("billUpload_crland_" + bill + "_1", "{}", Duration.ofSeconds(1));
        JSONObject push = awaitPush("billPushJC", "salesbillNo", bill);
        assertEquals("redis超时，请重试!", push.getString("remark"));
        assertEquals("4", compareStatus(bill));
    }
}
