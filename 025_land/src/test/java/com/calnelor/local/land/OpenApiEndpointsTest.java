package com.calnelor.local.land;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.stub.platform.PlatformApiStub;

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
 * 024's openapi endpoints under local.servlet.path, each through its @Ssdp envelope, the platform stand-in and back,
 * with the statistics rows and API logs the calls leave.
 */
class OpenApiEndpointsTest extends CRLandTestSupport {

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
        answer = ssdp("/openapi/billUploadAsync", "{bizOrderUploadData:[{bizOrderNo:'" + asyncNo
                + "',sellerTaxNo:'91310000X',invoiceType:'s',details:[{itemName:'钢筋'}]}]}");
        assertReturn("billUpload", true, answer);
        assertEquals(asyncNo, answer.getJSONObject("RETURN_DATA").getJSONObject("result").getJSONArray("successResult").get(0));
        awaitRow("t_stat_bill_upload_request", "salesbill_no", asyncNo);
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
}
