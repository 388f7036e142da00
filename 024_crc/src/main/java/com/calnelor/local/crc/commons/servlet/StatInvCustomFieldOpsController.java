/*
 * Exposes one POST endpoint that returns one page of custom field records. The query wrapper is
 * built from the parameters in the request body. The response has the page's rows as data and the
 * page result's total as count.
 */
package com.calnelor.local.crc.commons.servlet;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.calnelor.local.base.mybatis.ExampleWrapper;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.StatInvCustomFieldEntity;
import com.calnelor.local.crc.commons.service.StatInvCustomFieldService;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/devOps/pur/customField")
public class StatInvCustomFieldOpsController {

    @Autowired
    private StatInvCustomFieldService customFieldService;

    @PostMapping("/queryForList")
    public XResult queryForList(@RequestBody Map<String, String> params) {
        XResult xResult = XResult.ok();

        // A missing or non-numeric page or limit falls back to page 1 with 10 rows. The page
        // number is 1-based.
        long current = MapUtils.getLongValue(params, "page", 1);
        long size = MapUtils.getLongValue(params, "limit", 10);

        Page<StatInvCustomFieldEntity> page = new Page<>(current, size);

        // The same params map, still holding page and limit, is handed whole to the wrapper.
        ExampleWrapper<StatInvCustomFieldEntity> queryWrapper =
                new ExampleWrapper<>(StatInvCustomFieldEntity.class, params);

        IPage<StatInvCustomFieldEntity> resultLists = customFieldService.page(page, queryWrapper);

        // count comes from getTotal() rather than the size of the returned rows, so it can exceed
        // limit. Code 0 is then set on the ok() result.
        xResult.put("count", resultLists.getTotal());
        xResult.setData(resultLists.getRecords());
        xResult.setCode(0);

        return xResult;
    }

}
