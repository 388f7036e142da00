package com.calnelor.local.ssdp.servlet;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.ssdp.SsdpContext;
import com.calnelor.local.ssdp.SsdpUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * @Ssdp 方法的结果(异常按失败)包成应答报文: RETURN_CODE/RETURN_DESC 取 @Ssdp 的成功或失败设置
 * (失败时描述后附结果的 msg), RETURN_DATA 为方法返回的 XResult.
 */
@Aspect
@Component
@Order(Ordered.HIGHEST_PRECEDENCE + 1)
public class SsdpAspect {

    private static final Logger log = LoggerFactory.getLogger(SsdpAspect.class);

    @Autowired
    private Environment environment;

    @Around("@annotation(ssdp)")
    public Object around(ProceedingJoinPoint pjp, Ssdp ssdp) {
        XResult result;
        try {
            result = (XResult) pjp.proceed();
        } catch (Throwable e) {
            log.error("SSDP[{}] failure", ssdp.name(), e);
            result = XResult.fail(ExceptionUtils.getRootCauseMessage(e));
        } finally {
            SsdpContext.clean();
        }
        XResult envelope = new XResult();
        if (result != null && result.isOk()) {
            envelope.put(SsdpUtils.RETURN_CODE, resolve(ssdp.successCode()));
            envelope.put(SsdpUtils.RETURN_DESC, resolve(ssdp.successDesc()));
        } else {
            String msg = result == null ? null : result.getMsg();
            envelope.put(SsdpUtils.RETURN_CODE, resolve(ssdp.failureCode()));
            envelope.put(SsdpUtils.RETURN_DESC, resolve(ssdp.failureDesc())
                    + (StringUtils.isBlank(msg) ? "" : ":" + msg));
        }
        envelope.put(SsdpUtils.RETURN_DATA, result);
        log.info("SSDP[{}] return {} {}", ssdp.name(), envelope.get(SsdpUtils.RETURN_CODE), envelope.get(SsdpUtils.RETURN_DESC));
        return envelope;
    }

    private String resolve(String value) {
        return environment.resolveRequiredPlaceholders(value);
    }
}
