/*
 * Binds four result-callback URL properties into a bean, with Lombok generating the accessors.
 */
package com.calnelor.apollo.client.pojo;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Fields bind under this prefix, and any property left unset stays null.
 */
@ConfigurationProperties("tuhu.call")
@Component
@Data
public class TuhuUrl {

    /**
     * 上传结算清单税务结果
     */
    private String settlementUploadResultUrl;

    /**
     *销项发票税务结果
     */
    private String sellerInvoiceResultUrl;

    /**
     *购方进项发票税务结果
     */
    private String purchaserInvoiceResultUrl;

    /**
     *进项发票验证结果
     */
    private String invoiceVerifyResultUrl;


    /**
     * Prints all four URL fields in declaration order.
     */
    @Override
    public String toString() {
        return "TuhuUrl(settlementUploadResultUrl=" + this.getSettlementUploadResultUrl() + ", sellerInvoiceResultUrl=" + this.getSellerInvoiceResultUrl() + ", purchaserInvoiceResultUrl=" + this.getPurchaserInvoiceResultUrl() + ", invoiceVerifyResultUrl=" + this.getInvoiceVerifyResultUrl()  + ")";
    }
}
