/*
 * Builds one invoice statistics row for a page result: five mapper queries run with the same
 * parameters, four of them are reduced by getCount into per-type totals, and the first row of the
 * fifth supplies an auth count. The row is wrapped in an XResult whose count is "1" and code "0".
 */
package com.calnelor.local.crc.commons.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.mapper.StatInvInvoiceMapper;
import com.calnelor.local.crc.commons.service.StatInvInvoiceService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StatInvInvoiceImpl implements StatInvInvoiceService {

    @Autowired
    private StatInvInvoiceMapper statInvInvoiceMapper;

    @Override
    public XResult totalInvoice(JSONObject params) {
        JSONObject resultData = new JSONObject();
        //查询验真次数
        List<JSONObject> list1 = statInvInvoiceMapper.queryVerifyFrequency(params);
        List<JSONObject> list2 = statInvInvoiceMapper.queryVerifyNumber(params);
        List<JSONObject> list3 = statInvInvoiceMapper.queryCheckFrequency(params);
        List<JSONObject> list4 = statInvInvoiceMapper.queryCheckNumber(params);
        //查询勾选状态
        List<JSONObject> list5 = statInvInvoiceMapper.queryAuthNumber(params);

        // Each getCount call folds one query's rows into cCount and sCount; keys ending in 1 hold
        // the number queries' totals, the others the frequency queries' totals.
        JSONObject jsonData = getCount(list1);
        resultData.put("verifycCount", jsonData.getIntValue("cCount"));
        resultData.put("verifysCount", jsonData.getIntValue("sCount"));
        jsonData = getCount(list2);
        resultData.put("verifycCount1", jsonData.getIntValue("cCount"));
        resultData.put("verifysCount1", jsonData.getIntValue("sCount"));
        jsonData = getCount(list3);
        resultData.put("checkcCount", jsonData.getIntValue("cCount"));
        resultData.put("checksCount", jsonData.getIntValue("sCount"));
        jsonData = getCount(list4);
        resultData.put("checkcCount1", jsonData.getIntValue("cCount"));
        resultData.put("checksCount1", jsonData.getIntValue("sCount"));

        Map<String, Object> authStatusMap = new HashMap<>();
        authStatusMap.put("0", "默认");
        authStatusMap.put("1", "不可勾选");
        authStatusMap.put("2", "未勾选");
        authStatusMap.put("3", "勾选中");
        authStatusMap.put("4", "已勾选");
        authStatusMap.put("5", "勾选失败");
        authStatusMap.put("6", "认证异常");
        authStatusMap.put("7", "已转出");
        authStatusMap.put("8", "已转出");
        // Only the first row's count is read, as a string; with no rows it falls back to "0", so
        // authCount is a string while the other values are integers.
        if (list5.size() > 0) {
            resultData.put("authCount", list5.get(0).getString("count"));
        } else {
            resultData.put("authCount", "0");
        }

        // The data list holds exactly one element, matching the count of "1" put on the result.
        XResult pageResult = new XResult();
        pageResult.put("count", "1");
        pageResult.put("code", "0");
        pageResult.setData(Stream.of(resultData).collect(Collectors.toList()));
        return pageResult;
    }

    /**
     * Sums count per invoice type: "c" and "ce" into cCount, "s" into sCount, any other or missing
     * type ignored. Rows (c,3), (ce,2), (s,4), (x,9) give cCount 5 and sCount 4; an empty list
     * gives 0 and 0.
     */
    public JSONObject getCount(List<JSONObject> list) {
        JSONObject json = new JSONObject();
        int cCount = 0;
        int sCount = 0;
        for (JSONObject item : list) {
            String invoiceType = item.getString("invoiceType");
            if ("c".equals(invoiceType) || "ce".equals(invoiceType)) {
                cCount += item.getIntValue("count");
            } else if ("s".equals(invoiceType)) {
                sCount += item.getIntValue("count");
            }
        }
        json.put("cCount", cCount);
        json.put("sCount", sCount);
        return json;
    }
}
