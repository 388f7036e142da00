/*
 * Advises methods carrying StatInvCustomField and records each call through the base-class flow,
 * saving the entity with StatInvCustomFieldService.
 */
package com.calnelor.local.crc.commons.aspect;

import com.calnelor.local.crc.commons.domain.StatInvCustomFieldEntity;
import com.calnelor.local.crc.commons.service.StatInvCustomFieldService;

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
public class StatInvCustomFieldAspect extends StatInvAbstractAspect<StatInvCustomFieldEntity>
        implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(StatInvCustomFieldAspect.class);

    @Autowired
    private StatInvCustomFieldService statInvCustomFieldService;

    @Around("@annotation(anno)")
    public Object around(ProceedingJoinPoint pjp, StatInvCustomField anno) throws Throwable {
        // On success, code and message come from result(); on a thrown exception the base class
        // records 449 or 500 instead and rethrows.
        return super.proceed(pjp, anno.result(), anno, anno.identify());
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this once after the service is injected; it must run before any save, since
        // saveEntity binds iService.
        super.iService = statInvCustomFieldService;
    }
}
