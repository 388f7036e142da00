package com.calnelor.local.base.util;

import org.apache.commons.lang3.StringUtils;

public class InvoiceUtils {

    /**
     * 全电发票: 没有发票代码, 发票号码 20 位
     */
    public static boolean isElectric(String invoiceNo, String invoiceCode) {
        return StringUtils.isBlank(invoiceCode) && StringUtils.length(invoiceNo) == 20;
    }
}
