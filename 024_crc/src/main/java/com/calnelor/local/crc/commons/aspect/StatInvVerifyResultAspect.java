/*
 * Advises methods carrying StatInvVerifyResult and records each call through the base-class flow,
 * saving the entity with StatInvVerifyResultService.
 */
package com.calnelor.local.crc.commons.aspect;

import com.calnelor.local.crc.commons.domain.StatInvVerifyResultEntity;
import com.calnelor.local.crc.commons.service.StatInvVerifyResultService;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class StatInvVerifyResultAspect extends StatInvAbstractAspect<StatInvVerifyResultEntity>
        implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(StatInvVerifyResultAspect.class);

    @Autowired
    private StatInvVerifyResultService statInvVerifyResultService;

    @Around("@annotation(anno)")
    public Object around(ProceedingJoinPoint pjp, StatInvVerifyResult anno) throws Throwable {
        // All nested annotations except result() are evaluated before the target runs; a retriable
        // exception records retry count 1 and code 449.
        return super.proceed(pjp,
                anno.result(), anno, anno.identify(),
                anno.amount(), anno.jmsResult());
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Assigned once after injection; without it saveEntity would fail when binding
        // iService::save.
        super.iService = statInvVerifyResultService;
    }
}
