/*
 * Advises methods carrying StatInvBusinessStatus and records each call through the base-class
 * flow, saving the entity with StatInvBusinessStatusService.
 */
package com.calnelor.local.crc.commons.aspect;

import com.calnelor.local.crc.commons.domain.StatInvBusinessStatusEntity;
import com.calnelor.local.crc.commons.service.StatInvBusinessStatusService;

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
public class StatInvBusinessStatusAspect extends StatInvAbstractAspect<StatInvBusinessStatusEntity>
        implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(StatInvBusinessStatusAspect.class);

    @Autowired
    private StatInvBusinessStatusService statInvBusinessStatusService;

    @Around("@annotation(anno)")
    public Object around(ProceedingJoinPoint pjp, StatInvBusinessStatus anno) throws Throwable {
        // anno and identify() fill the entity before the call; result() is kept apart because
        // nested annotations are skipped when anno's own members are read.
        return super.proceed(pjp, anno.result(), anno, anno.identify());
    }


    @Override
    public void afterPropertiesSet() throws Exception {
        // Gives the base class its save target; until this runs iService is null.
        super.iService = statInvBusinessStatusService;
    }


}
