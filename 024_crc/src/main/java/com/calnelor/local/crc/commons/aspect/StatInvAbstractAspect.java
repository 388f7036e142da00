/*
 * Records one statistics entity per advised call: toEntity fills a new entity from SpEL
 * expressions in the method's annotations, the target runs, the return-value annotation adds code
 * and message, and saveEntity hands the entity to iService. The class is itself an
 * InheritableThreadLocal holding that entity while the target runs. Subclasses must set iService
 * in afterPropertiesSet.
 */
package com.calnelor.local.crc.commons.aspect;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.base.aspect.XSpELContext;
import com.calnelor.local.base.core.XAsyncService;
import com.calnelor.local.base.retry.XRetriableException;
import com.calnelor.local.base.retry.XRetryContext;
import com.calnelor.local.base.retry.XRetryTask;
import com.calnelor.local.base.trace.TraceIdUtils;
import com.calnelor.local.base.util.XBeanUtils;
import com.calnelor.local.crc.commons.domain.StatInvAbstractEntity;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotationUtils;

public abstract class StatInvAbstractAspect<T extends StatInvAbstractEntity>
        extends InheritableThreadLocal<T> {

    private static final Logger log = LoggerFactory.getLogger(StatInvAbstractAspect.class);

    /**
     * Bound by saveEntity's method reference, so it must be set before the first advised call.
     */
    protected IService<T> iService;

    @Autowired
    private XAsyncService xAsyncService;

    protected Object proceed(ProceedingJoinPoint pjp,
                             StatInvRetResult returnValueAnno,
                             Annotation... annotations) throws Throwable {
        XSpELContext exprCtx = new XSpELContext(pjp);
        // Built outside the try: a failure here propagates before the target runs and nothing is
        // saved.
        T entity = toEntity(exprCtx, annotations);
        Object retval;
        try {
            super.set(entity);
            retval = pjp.proceed();
            exprCtx.setResult(retval);
            // Needs setResult first; an evaluation error here lands in the Throwable branch and
            // records 500.
            toBeanFromAnnoSpel(entity, exprCtx, returnValueAnno);
        } catch (XRetriableException e) {
            // Replaces the retry count from newEntity with 1 and records code 449 before
            // rethrowing.
            entity.setRetryCount(1)
                    .setCode("449")
                    .setMessage(e.getLocalizedMessage());
            throw e;
        } catch (Throwable e) {
            entity.setCode("500")
                    .setMessage(ExceptionUtils.getRootCauseMessage(e));
            throw e;
        } finally {
            // Cleared first so the thread-local is gone even if saveEntity throws.
            super.remove();
            saveEntity(entity);
        }
        return retval;
    }

    protected T toEntity(XSpELContext xSpELContext, Annotation... annotations) {
        return toBeanFromAnnoSpel(
                newEntity(), xSpELContext, annotations);
    }

    protected T newInstance() {
        Type actualType = null;
        try {
            // Reads T from the direct superclass's type argument, e.g. StatInvAuthRequestEntity
            // for StatInvAuthRequestAspect; failures are logged and give null.
            ParameterizedType genericSuperclass = (ParameterizedType) getClass().getGenericSuperclass();
            actualType = genericSuperclass.getActualTypeArguments()[0];
            return (T) ((Class) actualType).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            log.warn("Instancing stat entity failure - {}", actualType, e);
        }
        return null;
    }

    protected T newEntity() {
        T entity = newInstance();
        final LocalDate today = LocalDate.now();
        // Zero-padded: day 5 and month 3 give "05" and "03"; the year gets four digits.
        entity.setDay(String.format("%02d", today.getDayOfMonth()));
        entity.setMonth(String.format("%02d", today.getMonthValue()));
        // Requires XRetryContext.current() to hold an XRetryTask.
        entity.setRetryCount(
                ((XRetryTask) XRetryContext.current().get())
                        .getCounter().get());
        entity.setTimeStamp(LocalDateTime.now());
        entity.setTraceId(TraceIdUtils.getTraceIdOrNew());
        entity.setYear(String.format("%04d", today.getYear()));
        return entity;
    }

    protected void saveEntity(final T entity) {
        // Messages longer than 200 characters, e.g. a 350-character root cause, keep only their
        // first 200.
        if (StringUtils.isNotBlank(entity.getMessage())) {
            if (entity.getMessage().length() > 200) {
                entity.setMessage(entity.getMessage().substring(0, 200));
            }
        }
        // Null or blank codes, including the skipped "" default of StatInvIdentity, are stored as
        // "".
        if (StringUtils.isBlank(entity.getInvoiceCode())) {
            entity.setInvoiceCode("");
        }
        xAsyncService.runAsync(this.iService::save, entity);
    }

    protected T toBeanFromAnnoSpel(T entity, XSpELContext xSpELContext, Annotation... annotations) {
        for (Annotation annotation : annotations) {
            AnnotationUtils.getAnnotationAttributes(annotation).forEach((name, value) -> {
                // Blank strings, such as the "" defaults, and nested annotations, which are not
                // Strings, are skipped; a later annotation overwrites a same-named property set by
                // an earlier one.
                if (value instanceof String
                        && StringUtils.isNotBlank((String) value)) {
                    try {
                        getAndSetSpelValue(entity, xSpELContext, name, (String) value);
                    } catch (ReflectiveOperationException e) {
                        // Logged per member; the remaining members still run.
                        log.warn(String.format("Executing SpEL(%s) for %s, failure.", name, value), e);
                    }
                }
            });
        }
        return entity;
    }

    protected void getAndSetSpelValue(T entity, XSpELContext xSpELContext,
                                      String annotationName, String spel) throws ReflectiveOperationException {
        PropertyDescriptor[] propertyDescriptors
                = XBeanUtils.getPropertyDescriptors(entity.getClass());
        for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
            String propertyName = propertyDescriptor.getName();
            // Only the first matching property is written; members without one are ignored.
            if (isSameFieldName(propertyName, annotationName)) {
                Class<?> propertyType
                        = propertyDescriptor.getPropertyType();
                // The value is requested in the property's declared type.
                Object exprValue = xSpELContext
                        .getValue(spel, propertyType);
                propertyDescriptor.getWriteMethod()
                        .invoke(entity, exprValue);
                break;
            }
        }
    }

    /**
     * Exact, case-sensitive; protected so subclasses can remap names.
     */
    protected boolean isSameFieldName(String propertyName, String annotationName) {
        return propertyName.equals(annotationName);
    }

}
