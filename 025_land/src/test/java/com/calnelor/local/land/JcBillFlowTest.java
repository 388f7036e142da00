package com.calnelor.local.land;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.stub.platform.PlatformApiStub;
import com.calnelor.stub.ssdp.SsdpBusinessStub;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 025's JC bill flow over HTTP: verified invoice items in, bill upload and compare, force pass, re-match, make
 * invoice (a bill upload to the platform), its retry, cancel (pushed to the JC system).
 */
class JcBillFlowTest extends CRLandTestSupport {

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
        assertEquals("1040101", jdbc.queryForObject("SELECT goodsTaxNo FROM oqs_jcCrland_orderDetail WHERE ywdId = ? AND itemName = '水泥'", String.class, id));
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
}
