package com.calnelor.local.base.trace;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
public class TraceIdAspect {

    @Around("@annotation(com.calnelor.local.base.trace.TraceId)")
    public Object around(ProceedingJoinPoint pjp) throws Throwable {
        String previous = TraceIdUtils.begin();
        try {
            return pjp.proceed();
        } finally {
            TraceIdUtils.end(previous);
        }
    }
}
