package com.calnelor.local.land;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.YearMonth;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The devOps lists and totals over the statistics rows that calls to the openapi endpoints leave.
 */
class DevOpsEndpointsTest extends CRLandTestSupport {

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

    private JSONObject totals() throws Exception {
        String answer = mvc.perform(MockMvcRequestBuilders.get("/devOps/statInvInvoice/total").param("invoiceDate", YearMonth.now().toString()))
                .andReturn().getResponse().getContentAsString();
        return JSON.parseObject(answer).getJSONArray("data").getJSONObject(0);
    }
}
