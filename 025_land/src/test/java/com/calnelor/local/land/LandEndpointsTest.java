package com.calnelor.local.land;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.stub.platform.PlatformApiStub;
import com.calnelor.stub.ssdp.SsdpBusinessStub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The gateway's HTTP endpoints with the running application and the stand-ins: 024's openapi endpoints, each through
 * its @Ssdp envelope, the platform stand-in and back, with the statistics rows and API logs the calls leave; 025's JC
 * bill flow; the devOps lists and totals over those rows.
 */
class LandEndpointsTest extends CRLandTestSupport {

    @Autowired
    private Environment env;

    @Test
    void billUploadItsAsyncUploadAndTheRetryOfItsInvoicing() throws Exception {
        String no = "SB" + uid(), sellerNo = "C" + uid();
        JSONObject answer = ssdp("/openapi/billUpload", "{salesBillMain:{salesbillNo:'" + no + "',sellerTaxNo:'91310000X"
                + "',sellerNo:'" + sellerNo + "',originCode:'JC',status:'1'},salesBillDetails:[{itemName:'钢筋',quantity:1}]}");
        assertReturn("billUpload", true, answer);
        assertEquals(no, answer.getJSONObject("RETURN_DATA").getJSONObject("result").getJSONArray("salesbillNos").get(0));
        awaitRow("t_stat_bill_upload_request", "salesbill_no", no);
        awaitApiLog("业务单上传@" + no);

        String asyncNo = "SA" + uid();
        answer = ssdp("/openapi/billUploadAsync", "{source:'JC',bizOrderUploadData:[{bizOrderNo:'" + asyncNo
                + "',sellerTaxNo:'91310000X',invoiceType:'s',details:[{itemName:'钢筋'}]}]}");
        assertReturn("billUpload", true, answer);
        assertEquals(asyncNo, answer.getJSONObject("RETURN_DATA").getJSONObject("result").getJSONArray("successResult").get(0));
        awaitRow("t_stat_bill_upload_request", "salesbill_no", asyncNo);
        assertEquals("JC", jdbc.queryForObject("SELECT origin_code FROM t_stat_bill_upload_request WHERE salesbill_no = ?", String.class, asyncNo));
        awaitApiLog("业务单同步上传@" + asyncNo);

        // no seller tax number: looked up by seller number on the platform
        answer = ssdp("/openapi/retryByBusinessNo", "{bizOrderNo:'" + no + "',sellerNo:'" + sellerNo + "',originCode:'JC'}");
        assertReturn("retryByBusinessNo", true, answer);
        assertEquals("91310000X", answer.getJSONObject("RETURN_DATA").getJSONObject("result").getString("sellerTaxNo"));
        answer = ssdp("/openapi/retryByBusinessNo", "{bizOrderNo:'NO" + no + "',sellerTaxNo:'91310000X'}");
        assertReturn("retryByBusinessNo", false, answer);
        assertTrue(answer.getString("RETURN_DESC").endsWith("业务单不存在:NO" + no));
    }

    @Test
    void aRequestWithoutARequiredFieldIsRefusedWithTheSsdpFailureCode() throws Exception {
        String no = "SB" + uid();
        JSONObject answer = ssdp("/openapi/billUpload", "{salesBillMain:{salesbillNo:'" + no + "',sellerTaxNo:'91310000X',status:'1'}}");
        assertReturn("billUpload", false, answer);
        assertEquals(env.getProperty("local.servlet.ssdp.billUpload.failureDesc") + ":业务单明细不能为空", answer.getString("RETURN_DESC"));
        assertFalse(PlatformApiStub.RECEIVED.stream().anyMatch(r -> r.body.contains(no)));
    }

    @Test
    void verifyRequestOncePerInvoiceAndTheInvoiceList() throws Exception {
        String no = "V" + uid();
        String invoice = "{invoiceData:{invoiceCode:'3100',invoiceNo:'" + no + "',invoiceType:'s',amount:'100',originCode:'JC'}}";
        JSONObject answer = ssdp("/openapi/verifyRequest", invoice);
        assertReturn("verifyRequest", true, answer);
        assertFalse(answer.getJSONObject("RETURN_DATA").getJSONObject("result").getString("taskId").isEmpty());
        awaitRow("t_stat_inv_verify_request", "INVOICE_NO", no);
        awaitApiLog("verifyRequest@3100_" + no);

        answer = ssdp("/openapi/verifyRequest", invoice);
        assertReturn("verifyRequest", false, answer);
        assertEquals("504", answer.getJSONObject("RETURN_DATA").getString("code"));

        answer = ssdp("/openapi/list", "{invoiceNo:'" + no + "'}");
        assertReturn("common", true, answer);
        JSONObject result = answer.getJSONObject("RETURN_DATA").getJSONObject("result");
        assertEquals(1, result.getIntValue("total"));
        assertEquals("3100", result.getJSONArray("rows").getJSONObject(0).getString("invoiceCode"));
    }

    @Test
    void authCheckListsTheInvoicesThePlatformRefused() throws Exception {
        String no = "A" + uid();
        JSONObject answer = ssdp("/openapi/authCheck", "[{invoiceCode:'3100',invoiceNo:'" + no + "1',taxPeriod:'202401',originCode:'JC'},"
                + "{invoiceCode:'3100',invoiceNo:'" + no + "2'}]");
        assertReturn("authCheck", false, answer);
        JSONObject refused = answer.getJSONObject("RETURN_DATA").getJSONArray("data").getJSONObject(0);
        assertEquals(no + "2", refused.getString("invoiceNo"));
        assertEquals("taxPeriod不能为空", refused.getString("message"));
        assertEquals("ELAUTH", platformGot("/api/pur/invoice/auth", no + "1").getString("xcode"));
        awaitRow("t_stat_inv_auth_request", "INVOICE_NO", no + "1");
        awaitRow("t_stat_inv_auth_request", "INVOICE_NO", no + "2");
    }

    @Test
    void turnOutAndCustomField() throws Exception {
        String no = "T" + uid();
        JSONObject answer = ssdp("/openapi/updateTurnOut", "[{invoiceCode:'3100',invoiceNo:'" + no
                + "',turnOutType:1,turnOutAmount:'10',turnOutPeriod:'202401'}]");
        assertReturn("updateTurnOut", true, answer);
        awaitRow("t_stat_inv_pur_turn_out", "INVOICE_NO", no);

        answer = ssdp("/openapi/updateCustomField", "[{invoiceCode:'3100',invoiceNo:'" + no + "',customFieldType:'1',customFieldValue:'x'},"
                + "{invoiceCode:'3100',invoiceNo:'" + no + "2',customFieldValue:'y'}]");
        assertReturn("updateCustomField", false, answer);
        assertEquals("customFieldType不能为空", answer.getJSONObject("RETURN_DATA").getJSONArray("data").getJSONObject(0).getString("message"));
        awaitRow("t_stat_inv_custom_field", "INVOICE_NO", no);
    }

    @Test
    void claimsAreAccountedAsynchronouslyThroughTheAmqpQueue() throws Exception {
        String claim = "CL" + uid();
        JSONObject answer = ssdp("/openapi/inAccountUpate", "{claimNo:'" + claim + "',claimUse:'10',accountTime:'2024-01-05',"
                + "companyName:'华润',invoiceData:[{invoiceCode:'3100',invoiceNo:'" + claim + "'}]}");
        assertReturn("claimsSheet", true, answer);
        answer = ssdp("/openapi/inAccountUpateForBatch", "[{claimNo:'" + claim + "',claimUse:'11',accountTime:'2024-01-06',"
                + "invoiceCode:'3100',invoiceNo:'" + claim + "B'}]");
        assertReturn("claimsSheet", true, answer);
        // accounting (4) and reimbursement (6) status of each invoice
        await("business status posts", () -> PlatformApiStub.RECEIVED.stream()
                .filter(r -> r.path.endsWith("/business-status") && r.body.contains(claim)).count() == 4);
        JSONObject status = platformGot("/api/pur/invoice/business-status", "\"invoiceNo\":\"" + claim + "\"");
        assertEquals("20240105", status.getString("businessDate"));
        assertEquals(0, status.getIntValue("businessStatus"));
        awaitRow("t_stat_inv_business_status", "INVOICE_NO", claim + "B");

        answer = ssdp("/openapi/inAccountUpate", "{claimNo:'" + claim + "',invoiceData:[{invoiceNo:'1'}]}");
        assertEquals("记账日期不能为空", answer.getJSONObject("RETURN_DATA").getString("msg"));
    }

    @Test
    void invoiceRedPassesOnThePlatformsRefusal() throws Exception {
        String no = "R" + uid();
        assertReturn("invoiceRedRequest", true,
                ssdp("/openapi/invoiceRed", "{invoiceCode:'3100',invoiceNo:'" + no + "',reverseReason:'1',source:'JC'}"));
        JSONObject answer = ssdp("/openapi/invoiceRed", "{invoiceCode:'3100',invoiceNo:'" + no + "'}");
        assertReturn("invoiceRedRequest", false, answer);
        assertEquals("reverseReason不能为空", answer.getJSONObject("RETURN_DATA").getString("msg"));
        assertEquals("-1", ssdp("/openapi/invoiceRed", "{invoiceCode:'3100'}").getJSONObject("RETURN_DATA").getString("code"));
    }

    @Test
    void ssoUrlCarriesTheUsersPlatformToken() throws Exception {
        JSONObject data = ssdp("/openapi/getBusinessOrderUrl", "{username:'u1',password:'p1',salesbillNo:'SB1'}").getJSONObject("RETURN_DATA");
        String token = data.getJSONObject("result").getString("xforce-saas-token");
        String platform = "http://localhost:" + PLATFORM.getAddress().getPort();
        assertEquals(platform + "/sales-bill/?id=SB1&token=" + token, data.getString("data"));
        data = ssdp("/openapi/getBusinessOrderUrl", "{username:'u1',password:'p1',ssoPage:'1'}").getJSONObject("RETURN_DATA");
        assertTrue(data.getString("data").startsWith(platform + "?m_code=all-electric-invoicing-login&sso=1&token="));
        assertReturn("getBusinessOrderUrl", false, ssdp("/openapi/getBusinessOrderUrl", "{password:'p1'}"));
    }

    @Test
    void downloadGivesTheInvoicePdfGzippedInBase64() throws Exception {
        String no = "D" + uid();
        Path pdf = Files.createTempFile("invoice", ".pdf");
        Files.write(pdf, ("%PDF-1.4 " + no).getBytes(StandardCharsets.UTF_8));
        jdbc.update("INSERT INTO t_sales_invoice_main (invoice_no, invoice_code, pdf_path) VALUES (?, '3100', ?)", no, pdf.toString());

        JSONObject answer = ssdp("/openapi/download", "{invoiceCode:'3100',invoiceNo:'" + no + "'}");
        assertReturn("common", true, answer);
        byte[] gzipped = Base64.getDecoder().decode(answer.getJSONObject("RETURN_DATA").getString("data"));
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
            assertArrayEquals(Files.readAllBytes(pdf), in.readAllBytes());
        }
        assertReturn("common", false, ssdp("/openapi/download", "{invoiceCode:'3100',invoiceNo:'X" + no + "'}"));
        Files.delete(pdf);
    }

    private void assertReturn(String ssdp, boolean success, JSONObject answer) {
        String key = "local.servlet.ssdp." + ssdp + (success ? ".successCode" : ".failureCode");
        assertEquals(env.getProperty(key), answer.getString("RETURN_CODE"), answer.toJSONString());
    }

    /** the last request the platform got on path whose body holds text */
    private static JSONObject platformGot(String path, String text) {
        return PlatformApiStub.RECEIVED.stream().filter(r -> r.path.equals(path) && r.body.contains(text))
                .reduce((a, b) -> b).map(r -> JSON.parseObject(r.body)).orElseThrow(AssertionError::new);
    }

    private void awaitApiLog(String keyword) throws InterruptedException {
        awaitRow("t_api_log", "KEYWORD", keyword);
    }

    // ---- JC bill flow (025): verified invoice items in, upload and compare, force pass, re-match, make invoice, retry, cancel

    @Test
    void jcBillFromUploadToCancel() throws Exception {
        String bill = "JB" + uid(), invoice = "JV" + uid();
        verified(invoice, "{cargoName:'钢筋',itemSpec:'HRB400',quantityUnit:'吨',quantity:2,goodsTaxNo:'1080202',taxRate:'0.13',amountWithoutTax:200,taxAmount:26}");
        assertTrue(SsdpBusinessStub.RECEIVED.stream().anyMatch(p -> p.name.equals("verifyResultJC") && p.body.toJSONString().contains(invoice)));

        JSONObject answer = ssdp("/openapi/jcBillUpload", "{salesBillMain:{salesbillNo:'" + bill + "',salesbillType:'集采',originCode:'JC',"
                + "sellerTaxNo:'91310000X',status:'1'},invoiceList:[{invoiceNo:'" + invoice + "'}],salesBillDetails:["
                + "{itemName:'钢筋',itemSpec:'HRB400',quantityUnit:'吨',quantity:2},{itemName:'水泥',itemSpec:'P.O42.5',quantityUnit:'吨',quantity:5},"
                + "{itemName:'运费',itemSpec:'-',quantityUnit:'次',quantity:1,goodsTaxNo:'3010101'}]}");
        assertEquals("0", answer.getString("RETURN_CODE"));
        String id = jdbc.queryForObject("SELECT id FROM oqs_jcCrland_bizOrder WHERE salesbillNo = ?", String.class, bill);
        assertEquals("0", compareStatus(bill));
        assertEquals("单据已存在", ssdp("/openapi/jcBillUpload", "{salesBillMain:{salesbillNo:'" + bill + "'}}")
                .getJSONObject("RETURN_DATA").getString("msg"));

        // 水泥 has neither an invoice item nor a tax number
        assertEquals("税编信息存在空值无法强制通过。", post("/openapi/jcForcePass", ids(id)).getString("msg"));

        // its invoice item arrives: matched on re-match, 运费 still has none
        verified(invoice, "{cargoName:'钢筋',itemSpec:'HRB400',quantityUnit:'吨',quantity:2,goodsTaxNo:'1080202',taxRate:'0.13',amountWithoutTax:200,taxAmount:26},"
                + "{cargoName:'水泥',itemSpec:'P.O42.5',quantityUnit:'吨',quantity:5,goodsTaxNo:'1040101',taxRate:'0.13',amountWithoutTax:500,taxAmount:65}");
        assertEquals("1", post("/openapi/jcReMatch/" + id, "").getString("code"));
        assertEquals("0", compareStatus(bill));
        assertEquals("1040101", jdbc.queryForObject("SELECT goodsTaxNo FROM oqs_jcCrland_orderDetail WHERE ywd_id = ? AND itemName = '水泥'", String.class, id));
        assertEquals("只有比对一致才能开票", post("/openapi/jcMakeInvoice", ids(id)).getString("msg"));

        assertEquals("1", post("/openapi/jcForcePass", ids(id)).getString("code"));
        assertEquals("1", compareStatus(bill));
        assertEquals("1", post("/openapi/jcMakeInvoice", ids(id)).getString("code"));
        assertEquals("2", compareStatus(bill));
        assertTrue(PlatformApiStub.RECEIVED.stream().anyMatch(r -> r.path.equals("/api/sales/bill/upload") && r.body.contains(bill)));

        // invoicing failed (the platform's feedback): retried through the platform
        assertEquals("只有开票失败才能重试", post("/openapi/jcReMakeInvoice", ids(id)).getString("msg"));
        jdbc.update("UPDATE oqs_jcCrland_bizOrder SET compareStatus = '4' WHERE id = ?", id);
        assertEquals("重试成功", post("/openapi/jcReMakeInvoice", ids(id)).getString("msg"));
        assertEquals("2", compareStatus(bill));

        assertEquals("1", post("/openapi/jcCancel", ids(id)).getString("code"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM oqs_jcCrland_bizOrder WHERE salesbillNo = ?", Integer.class, bill));
        JSONObject cancelled = SsdpBusinessStub.RECEIVED.stream().filter(p -> p.name.equals("JCJC"))
                .map(p -> p.body.getJSONObject("BUS_DATA")).filter(d -> bill.equals(d.getString("salesbillNo"))).findFirst().get();
        assertEquals("1", cancelled.getString("isInvalid"));
        assertEquals("手动作废", cancelled.getString("processStatus"));
    }

    @Test
    void jcMakeInvoiceReportsThePlatformsRefusal() throws Exception {
        String bill = "JB" + uid();
        ssdp("/openapi/jcBillUpload", "{salesBillMain:{salesbillNo:'" + bill + "',salesbillType:'集采',originCode:'JC',status:'1'},"
                + "invoiceList:[{invoiceNo:'JV" + uid() + "'}],salesBillDetails:[{itemName:'运费',itemSpec:'-',quantityUnit:'次',quantity:1,goodsTaxNo:'3010101'}]}");
        String id = jdbc.queryForObject("SELECT id FROM oqs_jcCrland_bizOrder WHERE salesbillNo = ?", String.class, bill);
        assertEquals("1", post("/openapi/jcForcePass", ids(id)).getString("code"));
        // no seller tax number: the platform refuses the bill
        assertEquals("0", post("/openapi/jcMakeInvoice", ids(id)).getString("code"));
        assertEquals("1", compareStatus(bill));
    }

    @Test
    void aFailedVerifyResultKeepsTheInvoiceItems() throws Exception {
        String invoice = "JV" + uid();
        verified(invoice, "{cargoName:'钢筋',itemSpec:'HRB400',quantityUnit:'吨',quantity:2,goodsTaxNo:'1080202',taxRate:'0.13',amountWithoutTax:200,taxAmount:26}");
        assertEquals("1", post("/openapi/jcVerify", "{\"code\":0,\"originCode\":\"JC\",\"invoiceMain\":{\"invoiceNo\":\"" + invoice
                + "\",\"invoiceCode\":\"\"},\"invoiceDetails\":[]}").getString("code"));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM pur_invoice_item WHERE invoice_no = ?", Integer.class, invoice));
        // the failure still goes on to the JC system
        assertEquals(2, SsdpBusinessStub.RECEIVED.stream().filter(p -> p.name.equals("verifyResultJC") && p.body.toJSONString().contains(invoice)).count());
    }

    /** a verified purchase invoice with these items, as the JC system passes it on (jcVerify) */
    private void verified(String invoice, String items) throws Exception {
        assertEquals("1", post("/openapi/jcVerify", "{\"code\":1,\"originCode\":\"JC\",\"invoiceMain\":{\"invoiceNo\":\"" + invoice
                + "\",\"invoiceCode\":\"\"},\"invoiceDetails\":" + JSONObject.parseArray("[" + items + "]") + "}").getString("code"));
    }

    private static JSONObject ids(String id) {
        return JSONObject.parseObject("{ids:[" + id + "]}");
    }

    private String compareStatus(String bill) {
        return jdbc.queryForObject("SELECT compareStatus FROM oqs_jcCrland_bizOrder WHERE salesbillNo = ?", String.class, bill);
    }

    // ---- devOps

    @Test
    void statisticsRowsOfTheCallsAreListedAndCounted() throws Exception {
        String no = "O" + uid(), claim = "CL" + uid();
        int verifiedBefore = totals().getIntValue("verifycCount1");
        ssdp("/openapi/verifyRequest", "{invoiceData:{invoiceCode:'',invoiceNo:'" + no + "',invoiceType:'ce',amount:'1'}}");
        ssdp("/openapi/authCheck", "[{invoiceCode:'3100',invoiceNo:'" + no + "',taxPeriod:'202401'}]");
        ssdp("/openapi/updateTurnOut", "[{invoiceCode:'3100',invoiceNo:'" + no + "',turnOutType:2,turnOutAmount:'5'}]");
        ssdp("/openapi/updateCustomField", "[{invoiceCode:'3100',invoiceNo:'" + no + "',customFieldType:'7',customFieldValue:'v'}]");
        ssdp("/openapi/inAccountUpateForBatch", "[{claimNo:'" + claim + "',accountTime:'2024-01-05',invoiceCode:'3100',invoiceNo:'" + no + "'}]");

        JSONObject query = new JSONObject().fluentPut("invoiceNo", no).fluentPut("limit", "50");
        for (String table : new String[]{"verify_request", "auth_request", "pur_turn_out", "custom_field", "business_status"}) {
            awaitRow("t_stat_inv_" + table, "INVOICE_NO", no);
        }
        JSONObject auth = first("invoiceAuth", query);
        assertEquals("request", auth.getString("recordType"));
        assertEquals("202401", auth.getString("taxPeriod"));
        assertEquals("5", first("purTurnOut", query).getString("turnOutAmount"));
        assertEquals("v", first("customField", query).getString("fieldValue"));
        assertEquals(claim, first("businessStatus", query.fluentPut("businessType", "6")).getString("businessNo"));
        assertEquals("ce", first("invoiceVerify", query).getString("invoiceType"));

        // one more all-electric (c/ce) invoice verified this month (other tests may add theirs meanwhile)
        assertTrue(totals().getIntValue("verifycCount1") > verifiedBefore);
    }

    private JSONObject list(String which, JSONObject query) throws Exception {
        JSONObject answer = post("/devOps/pur/" + which + "/queryForList", query);
        assertEquals("0", answer.getString("code"));
        return answer;
    }

    private JSONObject first(String which, JSONObject query) throws Exception {
        JSONObject answer = list(which, query);
        assertTrue(answer.getIntValue("count") > 0, which);
        return answer.getJSONArray("data").getJSONObject(0);
    }
}
