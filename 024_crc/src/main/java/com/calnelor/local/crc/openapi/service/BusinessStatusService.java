/*
 * Contract for sending an invoice business-status update; the default overloads set a business
 * type on the request, then delegate to the abstract method.
 */
package com.calnelor.local.crc.openapi.service;

import com.calnelor.local.base.util.SpringUtils;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.InvoiceBusinessStatus;

public interface BusinessStatusService {

    XResult updateBusinessStatus(InvoiceBusinessStatus invoiceBusinessStatus);

    /**
     * 功能描述: 给传入对象设置及对应BusinessType,并执行
     */
    default XResult updateBusinessStatus(int businessType,
                                         InvoiceBusinessStatus invoiceBusinessStatus) {
        // This overwrites any type already on the caller's object, and the new value stays set
        // after the call returns.
        invoiceBusinessStatus.setBusinessType(businessType);
        // The call goes through the bean from the Spring context instead of this, so any proxy
        // around the implementation applies.
        return SpringUtils.getContext().getBean(BusinessStatusService.class)
                .updateBusinessStatus(invoiceBusinessStatus);
    }

    /**
     * 功能描述: 更新入账状态
     */
    default XResult updateAccountingStatus(InvoiceBusinessStatus invoiceBusinessStatus) {
        return updateBusinessStatus(4, invoiceBusinessStatus);
    }

    /**
     * 功能描述: 更新实报状态
     */
    default XResult updateReimburseStatus(InvoiceBusinessStatus invoiceBusinessStatus) {
        return updateBusinessStatus(6, invoiceBusinessStatus);
    }
}
