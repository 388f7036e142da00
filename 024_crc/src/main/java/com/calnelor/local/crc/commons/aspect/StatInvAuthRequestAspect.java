/*
 * Advises methods carrying StatInvAuthRequest and records each call through the base-class flow,
 * saving the entity with StatInvAuthRequestService.
 */
package com.calnelor.local.crc.commons.aspect;

import com.calnelor.local.crc.commons.domain.StatInvAuthRequestEntity;
import com.calnelor.local.crc.commons.service.StatInvAuthRequestService;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class StatInvAuthRequestAspect extends StatInvAbstractAspect<StatInvAuthRequestEntity>
        implements InitializingBean {

    @Autowired
    private StatInvAuthRequestService statInvAuthRequestService;

    @Around("@annotation(anno)")
    public Object around(ProceedingJoinPoint pjp, StatInvAuthRequest anno) throws Throwable {
        // identify() is passed after anno so its members are evaluated too; result() goes first as
        // the return-value annotation.
        return super.proceed(pjp, anno.result(), anno, anno.identify());
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs after injection and before any advice, so saveEntity has a service.
        super.iService = statInvAuthRequestService;
    }
}
