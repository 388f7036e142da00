/*
 * Serves one POST endpoint that pages invoice verification request rows and result rows
 * independently, using the same page number, size and parameters. It merges both pages into one
 * list of JSON objects, each tagged with recordType request or result. The list is sorted by
 * timeStamp. The private helpers each page one source, and the handler combines their totals and
 * records.
 */
package com.calnelor.local.crc.commons.servlet;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.calnelor.local.base.mybatis.ExampleWrapper;
import com.calnelor.local.base.util.XBeanUtils;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.StatInvVerifyRequestEntity;
import com.calnelor.local.crc.commons.domain.StatInvVerifyResultEntity;
import com.calnelor.local.crc.commons.service.StatInvVerifyRequestService;
import com.calnelor.local.crc.commons.service.StatInvVerifyResultService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/devOps/pur/invoiceVerify")
public class StatInvVerifyDevOpsController {

    @Autowired
    private StatInvVerifyRequestService verifyRequestService;

    @Autowired
    private StatInvVerifyResultService verifyResultService;

    @PostMapping("/queryForList")
    public XResult queryForList(@RequestBody Map<String, String> params) {
        XResult xResult = XResult.ok();

        // Missing or non-numeric page and limit values fall back to page 1 and 10 rows. Both
        // sources are paged with these same values.
        long current = MapUtils.getLongValue(params, "page", 1);
        long size = MapUtils.getLongValue(params, "limit", 10);

        IPage<StatInvVerifyRequestEntity> requestForLists = queryRequestForList(current, size, params);
        long requestForListsTotal = requestForLists.getTotal();
        List<StatInvVerifyRequestEntity> requestForRecords = requestForLists.getRecords();

        IPage<StatInvVerifyResultEntity> resultForLists = queryResultForList(current, size, params);
        long resultForListsTotal = resultForLists.getTotal();
        List<StatInvVerifyResultEntity> resultForRecords = resultForLists.getRecords();

        // Reports the larger total rather than the sum, because the two sources advance page by
        // page together. For example, totals of 8 requests and 30 results with limit 10 give a
        // count of 30. Page 2 would then hold no request rows and 10 result rows.
        xResult.put("count", Math.max(requestForListsTotal, resultForListsTotal));

        // The combined list can hold up to twice the limit, because each source adds up to limit
        // rows.
        List<JSONObject> results = new ArrayList<>(requestForRecords.size() + resultForRecords.size());
        for (StatInvVerifyRequestEntity requestForRecord : requestForRecords) {
            results.add(XBeanUtils.obj2Map(requestForRecord).fluentPut("recordType", "request"));
        }
        for (StatInvVerifyResultEntity resultForRecord : resultForRecords) {
            results.add(XBeanUtils.obj2Map(resultForRecord).fluentPut("recordType", "result"));
        }

        // Orders ascending by timeStamp, read as a LocalDateTime. Because Collections.sort is
        // stable, records with equal times keep the insertion order: request rows first, then
        // result rows.
        Collections.sort(results, Comparator.comparing(o1 -> o1.getObject("timeStamp", LocalDateTime.class)));

        xResult.setData(results);
        xResult.setCode(0);

        return xResult;
    }

    /**
     * Pages the verification request rows using the given 1-based page number and size. The
     * wrapper is built from the whole params map, including its page and limit keys.
     */
    private IPage<StatInvVerifyRequestEntity> queryRequestForList(long current, long size, Map<String, String> params) {
        Page<StatInvVerifyRequestEntity> page = new Page<>(current, size);

        ExampleWrapper<StatInvVerifyRequestEntity> queryWrapper =
                new ExampleWrapper<>(StatInvVerifyRequestEntity.class, params);

        IPage<StatInvVerifyRequestEntity> results = verifyRequestService.page(page, queryWrapper);

        return results;
    }

    /**
     * Pages the verification result rows the same way as queryRequestForList, but through
     * verifyResultService.
     */
    private IPage<StatInvVerifyResultEntity> queryResultForList(long current, long size, Map<String, String> params) {
        Page<StatInvVerifyResultEntity> page = new Page<>(current, size);

        ExampleWrapper<StatInvVerifyResultEntity> queryWrapper =
                new ExampleWrapper<>(StatInvVerifyResultEntity.class, params);

        IPage<StatInvVerifyResultEntity> results = verifyResultService.page(page, queryWrapper);

        return results;
    }

}
