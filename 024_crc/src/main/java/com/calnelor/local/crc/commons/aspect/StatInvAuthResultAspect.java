/*
 * Advises methods carrying StatInvAuthResult and records each call through the base-class flow,
 * saving the entity with StatInvAuthResultService.
 */
package com.calnelor.local.crc.commons.aspect;

import com.calnelor.local.crc.commons.domain.StatInvAuthResultEntity;
import com.calnelor.local.crc.commons.service.StatInvAuthResultService;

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
public class StatInvAuthResultAspect extends StatInvAbstractAspect<StatInvAuthResultEntity>
        implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(StatInvAuthResultAspect.class);

    @Autowired
    private StatInvAuthResultService statInvAuthResultService;

    @Around("@annotation(anno)")
    public Object around(ProceedingJoinPoint pjp, StatInvAuthResult anno) throws Throwable {
        // Every nested annotation except result() is listed so its members reach the entity;
        // jmsResult's defaults read #p0 before the target runs.
        return super.proceed(pjp,
                anno.result(), anno, anno.identify(),
                anno.amount(), anno.jmsResult());
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Assigned once after injection; saveEntity relies on it, and the base class never sets it
        // itself.
        super.iService = statInvAuthResultService;
    }

}
