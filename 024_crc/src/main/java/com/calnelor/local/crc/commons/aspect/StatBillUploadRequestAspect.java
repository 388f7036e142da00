/*
 * Advises every method carrying StatBillUploadRequest and records one StatBillUploadRequestEntity
 * per call through the shared base-class flow, saving it with the injected
 * StatBillUploadRequestService.
 */
package com.calnelor.local.crc.commons.aspect;

import com.calnelor.local.crc.commons.domain.StatBillUploadRequestEntity;
import com.calnelor.local.crc.commons.service.StatBillUploadRequestService;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class StatBillUploadRequestAspect extends StatInvAbstractAspect<StatBillUploadRequestEntity>
        implements InitializingBean {

    @Autowired
    private StatBillUploadRequestService statBillUploadRequestService;

    @Around("@annotation(anno)")
    public Object around(ProceedingJoinPoint pjp, StatBillUploadRequest anno) throws Throwable {
        // Only the annotation itself is evaluated before the call; its nested result() is passed
        // apart because nested annotations are not String attributes and would be skipped.
        return super.proceed(pjp, anno.result(), anno);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        super.iService = statBillUploadRequestService;
    }


}
