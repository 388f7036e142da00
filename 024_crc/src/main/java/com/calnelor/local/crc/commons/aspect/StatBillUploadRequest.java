/*
 * Method annotation whose non-blank String members are SpEL expressions that the matching aspect
 * evaluates into same-named entity properties; result() is read separately, after the method
 * returns.
 */
package com.calnelor.local.crc.commons.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 单据上传申请
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface StatBillUploadRequest {

    StatInvRetResult result() default @StatInvRetResult();

    String salesbillNo();

    String status();

    String salesbillType();

    String invoiceType();

    String sellerTaxNo();

    String originCode();

    String taxInvoiceSource();
}
