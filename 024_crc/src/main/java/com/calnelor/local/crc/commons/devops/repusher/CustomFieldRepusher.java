/*
 * Replays a logged custom field update. The stored request JSON is parsed into a
 * CustomFieldRequest and sent again to CustomFieldUpdateService.updateCustomField, and its XResult
 * is returned unchanged. test matches only entries whose signature is exactly that service
 * method's.
 */
package com.calnelor.local.crc.commons.devops.repusher;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.repush.ApiLogRepusher;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.CustomFieldRequest;
import com.calnelor.local.crc.openapi.service.CustomFieldUpdateService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <pre>
 *     真实自定义字段推送
 * </pre>
 */
@Component
public class CustomFieldRepusher implements ApiLogRepusher {

    @Autowired
    private CustomFieldUpdateService customFieldService;

    public XResult repush(ApiLogEntity apiLogEntity) {
        String request = apiLogEntity.getRequest();
        // Only JSON keys that match CustomFieldRequest's properties are filled; any other keys are
        // dropped during parsing.
        CustomFieldRequest customFieldRequest = JSONObject.parseObject(request, CustomFieldRequest.class);
        return customFieldService.updateCustomField(customFieldRequest);
    }

    @Override
    public boolean test(ApiLogEntity apiLogEntity) {
        // The literal comes first, so an entry with a null signature is rejected rather than
        // throwing.
        return "CustomFieldUpdateServiceImpl.updateCustomField(..)".equals(apiLogEntity.getSignature());
    }
}
