package com.calnelor.local.crc.feedback.domain;

import lombok.Data;

import java.io.Serializable;

/**
 * 红字确认单操作结果(redletter-confirmation-brief-result)
 */
@Data
public class RedletterConfirmationBrief implements Serializable {

    private Result result;

    @Data
    public static class Result implements Serializable {
        /**
         * 红字确认单编号
         */
        private String redLetterNumber;
        /**
         * 原蓝票号码
         */
        private String originalInvoiceNo;
    }
}
