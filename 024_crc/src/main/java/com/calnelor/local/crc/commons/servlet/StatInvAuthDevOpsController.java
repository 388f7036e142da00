/*
 * Serves one POST endpoint that pages two stores of invoice authentication records, request rows
 * and result rows, and merges them into one list. Both queries use the same page number, page size
 * and parameter map. Each record becomes a JSON object tagged with recordType request or result,
 * and the merged list is ordered by its timeStamp. The two private helpers do the paging, so the
 * handler only combines the totals and the records.
 */
package com.calnelor.local.crc.commons.servlet;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.calnelor.local.base.mybatis.ExampleWrapper;
import com.calnelor.local.base.util.XBeanUtils;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.StatInvAuthRequestEntity;
import com.calnelor.local.crc.commons.domain.StatInvAuthResultEntity;
import com.calnelor.local.crc.commons.service.StatInvAuthRequestService;
import com.calnelor.local.crc.commons.service.StatInvAuthResultService;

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
@RequestMapping("/devOps/pur/invoiceAuth")
public class StatInvAuthDevOpsController {

    @Autowired
    private StatInvAuthRequestService authRequestService;

    @Autowired
    private StatInvAuthResultService authResultService;

    @PostMapping("/queryForList")
    public XResult queryForList(@RequestBody Map<String, String> params) {
        XResult xResult = XResult.ok();

        // Missing or non-numeric page and limit values fall back to page 1 and 10 rows. Both
        // queries use these same two numbers.
        long current = MapUtils.getLongValue(params, "page", 1);
        long size = MapUtils.getLongValue(params, "limit", 10);

        IPage<StatInvAuthRequestEntity> requestForLists = queryRequestForList(current, size, params);
        long requestForListsTotal = requestForLists.getTotal();
        List<StatInvAuthRequestEntity> requestForRecords = requestForLists.getRecords();

        IPage<StatInvAuthResultEntity> resultForLists = queryResultForList(current, size, params);
        long resultForListsTotal = resultForLists.getTotal();
        List<StatInvAuthResultEntity> resultForRecords = resultForLists.getRecords();

        // The count is the larger of the two totals, not their sum, because both sources are paged
        // side by side. For example, a request total of 25 and a result total of 12 give a count
        // of 25. With limit 10, page 3 then returns 5 request rows and no result rows.
        xResult.put("count", Math.max(requestForListsTotal, resultForListsTotal));

        // One response can hold up to twice the limit, because each source adds up to limit rows.
        List<JSONObject> results = new ArrayList<>(requestForRecords.size() + resultForRecords.size());
        for (StatInvAuthRequestEntity requestForRecord : requestForRecords) {
            results.add(XBeanUtils.obj2Map(requestForRecord).fluentPut("recordType", "request"));
        }
        for (StatInvAuthResultEntity resultForRecord : resultForRecords) {
            results.add(XBeanUtils.obj2Map(resultForRecord).fluentPut("recordType", "result"));
        }

        // Sorts ascending by timeStamp, read as a LocalDateTime. Collections.sort is stable, so
        // records with equal times keep the order they were added in: request rows before result
        // rows.
        Collections.sort(results, Comparator.comparing(o1 -> o1.getObject("timeStamp", LocalDateTime.class)));

        xResult.setData(results);
        xResult.setCode(0);

        return xResult;
    }

    /**
     * Pages the request rows using the given 1-based page number and size. The wrapper gets the
     * whole params map, including the page and limit keys.
     */
    private IPage<StatInvAuthRequestEntity> queryRequestForList(long current, long size, Map<String, String> params) {
        Page<StatInvAuthRequestEntity> page = new Page<>(current, size);

        ExampleWrapper<StatInvAuthRequestEntity> queryWrapper =
                new ExampleWrapper<>(StatInvAuthRequestEntity.class, params);

        IPage<StatInvAuthRequestEntity> results = authRequestService.page(page, queryWrapper);

        return results;
    }

    /**
     * Does the same paging as queryRequestForList, but for result rows through authResultService.
     */
    private IPage<StatInvAuthResultEntity> queryResultForList(long current, long size, Map<String, String> params) {
        Page<StatInvAuthResultEntity> page = new Page<>(current, size);

        ExampleWrapper<StatInvAuthResultEntity> queryWrapper =
                new ExampleWrapper<>(StatInvAuthResultEntity.class, params);

        IPage<StatInvAuthResultEntity> results = authResultService.page(page, queryWrapper);

        return results;
    }

}
