/*
 * Turns a logged API call into a statistics entity when a migrate event reaches a subclass
 * listener. If the shared payload is not yet handled and isSupport matches, the handler class is
 * recorded and conversion runs. The request text is parsed and reduced to one JSON object for a
 * subclass hook, and the response becomes an XResult. Trace, date, code and message fields are
 * then copied onto any entity the hook returns.
 */
package com.calnelor.local.crc.commons.migrate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.migrate.ApiLogMigrateEventPayload;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.StatInvAbstractEntity;

import java.time.LocalDateTime;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.PayloadApplicationEvent;

abstract public class StatInvAbstractHandler {

    private static final Logger log = LoggerFactory.getLogger(StatInvAbstractHandler.class);

    public void onApiLogEvent(PayloadApplicationEvent<ApiLogMigrateEventPayload> apiLogMigrateEventPayloadEvent) {
        ApiLogMigrateEventPayload payload = apiLogMigrateEventPayloadEvent.getPayload();
        ApiLogEntity apiLogEntity = payload.getApiLogEntity();
        // The handler class is set before conversion, so it is recorded even when no entity
        // results and no result entity is set.
        if (!payload.isHandled() && isSupport(apiLogEntity)) {
            payload.setHandleClass(getClass());
            log.trace("开始转换({})->{}", getClass().getSimpleName(), apiLogEntity.getId());
            this.toStatInvEntity(apiLogEntity).ifPresent(payload::setResultEntity);
        }
    }

    protected Optional<StatInvAbstractEntity> toStatInvEntity(ApiLogEntity apiLogEntity) {

        JSON request = this.parseRequest(apiLogEntity.getRequest());

        String response = apiLogEntity.getResponse();
        XResult xResult;
        // A blank body or exactly "[]" gives an XResult of the log's status code and "System
        // Exception", so parseResponse never receives those texts.
        if (StringUtils.isBlank(response) || "[]".equals(response)) {
            xResult = XResult.of(apiLogEntity.getStatusCode(), "System Exception");
        } else {
            xResult = this.parseResponse(response);
        }

        Optional<StatInvAbstractEntity> optional = this.toStatInvEntity(request);
        // wrapXApiLog returns this, so wrapXResult chains onto the same entity.
        optional.ifPresent(entity -> this.wrapXApiLog(entity, apiLogEntity).wrapXResult(entity, xResult));

        return optional;
    }

    protected StatInvAbstractHandler wrapXApiLog(StatInvAbstractEntity entity, ApiLogEntity apiLogEntity) {

        entity.setRetryCount(0);
        // Joins log id and trace id, e.g. id 42 and trace "ab" give "42_ab"; the retry count
        // starts at zero.
        entity.setTraceId(apiLogEntity.getId() + "_" + apiLogEntity.getTraceId());

        LocalDateTime startTime = apiLogEntity.getStartTime();
        entity.setYear(String.valueOf(startTime.getYear()));
        // Month and day are zero-padded to two digits, so month 3 becomes "03" and day 5 becomes
        // "05".
        entity.setMonth(String.format("%02d", startTime.getMonthValue()));
        entity.setDay(String.format("%02d", startTime.getDayOfMonth()));
        entity.setTimeStamp(startTime);

        return this;
    }

    protected StatInvAbstractHandler wrapXResult(StatInvAbstractEntity entity, XResult xResult) {
        entity.setCode(xResult.getCode());
        entity.setMessage(xResult.getMsg());

        return this;
    }

    //override及需支持多种情况时实现
    protected JSON parseRequest(String request) {
        // Objects and arrays parse to JSON and are returned as they are; any other parsed value
        // falls back to JSON.parseObject on the same text.
        Object parse = JSON.parse(request);
        if (parse instanceof JSON) {
            return (JSON) parse;
        }
        return JSON.parseObject(request);
    }

    //override及需支持多种情况时实现
    protected XResult parseResponse(String response) {
        Object result = JSON.parse(response);
        JSONObject jsonObject;
        // For an array response, only its first element supplies code and message.
        if (result instanceof JSONArray) {
            jsonObject = ((JSONArray) result).getJSONObject(0);
        } else {
            jsonObject = (JSONObject) result;
        }
        return XResult.of(jsonObject.getInnerMap());
    }

    //override及需支持多种情况时实现
    protected Optional<StatInvAbstractEntity> toStatInvEntity(JSON request) {
        JSONObject jsonObject;
        // Only the first element of a request array is converted; a null from the hook gives an
        // empty Optional.
        if (request instanceof JSONArray) {
            jsonObject = ((JSONArray) request).getJSONObject(0);
        } else {
            jsonObject = (JSONObject) request;
        }
        return Optional.ofNullable(this.toStatInvEntity(jsonObject));
    }

    //override及需支持多种情况时实现
    protected StatInvAbstractEntity toStatInvEntity(JSONObject request) {
        // The default hook returns null, so a subclass that overrides neither this nor the JSON
        // variant produces no entity.
        return null;
    }

    //override及需支持多种情况时实现
    abstract protected boolean isSupport(ApiLogEntity apiLogEntity);
}
