/*
 * Advises methods carrying StatInvVerifyRequest and records each call through the base-class flow,
 * saving the entity with StatInvVerifyRequestService.
 */
package com.calnelor.local.crc.commons.aspect;

import com.calnelor.local.crc.commons.domain.StatInvVerifyRequestEntity;
import com.calnelor.local.crc.commons.service.StatInvVerifyRequestService;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 查验申请
 */
@Aspect
@Component
public class StatInvVerifyRequestAspect extends StatInvAbstractAspect<StatInvVerifyRequestEntity>
        implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(StatInvVerifyRequestAspect.class);

    @Autowired
    private StatInvVerifyRequestService statInvVerifyRequestService;

    @Around("@annotation(anno)")
    public Object around(ProceedingJoinPoint pjp, StatInvVerifyRequest anno) throws Throwable {
        // Argument order matters: result() is the return-value annotation, and of anno and
        // identify() the later one wins any shared property name.
        return super.proceed(pjp, anno.result(), anno, anno.identify());
    }


    @Override
    public void afterPropertiesSet() throws Exception {
        // Set after injection; the base class reads it when saving and has no other source for it.
        super.iService = statInvVerifyRequestService;
    }



}
