/*
 * Locks or unlocks invoices in batches keyed by InvoiceIdentity; locking also takes an
 * InvoiceLockFlag while unlocking needs none, and both report through XResult.
 */
package com.calnelor.local.crc.openapi.service;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.InvoiceIdentity;
import com.calnelor.local.crc.openapi.constant.InvoiceLockFlag;

import java.util.List;

public interface InvoiceLockService {

    /**
     * 功能描述: 解锁发票
     */
    XResult unLockInvoices(List<InvoiceIdentity> invoiceIdentities);

    /**
     * 功能描述: 锁定发票
     */
    XResult lockInvoices(InvoiceLockFlag invoiceLockFlag, List<InvoiceIdentity> invoiceIdentities);
}
