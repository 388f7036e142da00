package com.calnelor.local.base.logging;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.aspect.XSpELContext;
import com.calnelor.local.base.core.XAsyncService;
import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.logging.mapper.ApiLogMapper;
import com.calnelor.local.base.trace.TraceIdUtils;
import com.calnelor.local.base.util.XResult;

import java.time.LocalDateTime;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 记录 @ApiLog 方法的调用: 异步写入 t_api_log (统计记录由 @StatInv* 切面写入).
 */
@Aspect
@Component
@Order(300)
public class ApiLogAspect {

    @Autowired
    private ApiLogMapper apiLogMapper;

    @Autowired
    private XAsyncService xAsyncService;

    @Around("@annotation(apiLog)")
    public Object around(ProceedingJoinPoint pjp, ApiLog apiLog) throws Throwable {
        XSpELContext spelContext = new XSpELContext(pjp);
        ApiLogEntity entity = new ApiLogEntity();
        entity.setTraceId(TraceIdUtils.getTraceIdOrNew());
        entity.setStartTime(LocalDateTime.now());
        entity.setSignature(pjp.getSignature().toShortString());
        entity.setKeyword(evaluate(spelContext, apiLog.value(), entity.getSignature()));
        Object[] args = pjp.getArgs();
        entity.setRequest(evaluate(spelContext, apiLog.request(),
                JSON.toJSONString(args.length == 1 ? args[0] : args)));
        try {
            Object result = pjp.proceed();
            spelContext.setResult(result);
            entity.setResponse(JSON.toJSONString(result));
            entity.setStatusCode(evaluate(spelContext, apiLog.status(),
                    result instanceof XResult ? ((XResult) result).getCode() : "200"));
            return result;
        } catch (Throwable e) {
            entity.setStatusCode("500");
            throw e;
        } finally {
            xAsyncService.runAsync(apiLogMapper::insert, entity);
        }
    }

    private String evaluate(XSpELContext spelContext, String spel, String defaultValue) {
        String value = StringUtils.isBlank(spel) ? null : spelContext.getValue(spel, String.class);
        return value == null ? defaultValue : value;
    }
}
