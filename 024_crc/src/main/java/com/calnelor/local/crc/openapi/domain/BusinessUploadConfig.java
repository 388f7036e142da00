/*
 * Binds the business.upload properties into a Spring bean; Lombok @Data supplies the setters that
 * binding calls and the getters other code reads.
 */
package com.calnelor.local.crc.openapi.domain;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "business.upload")
@Data
public class BusinessUploadConfig implements Serializable {
    private static final long serialVersionUID = -2951401747210003061L;

    /**
     * Bound as a list, each element filling salesbillType and salesbillTypeDesc.
     */
    private List<BusinessType> businessType;
    private String systemOrig;
    private String businessBillType;
    private Integer priceMethod;
    private String versionNo;

    /**
     * Settings under business.upload.failure-retry: retryCount is an Integer and stays null when
     * unset, while waitTime is a primitive int and falls back to 0.
     */
    private FailureRetry failureRetry;

    @Data
    public static class BusinessType {
        private String salesbillType;
        private String salesbillTypeDesc;
    }

    @Data
    public static class FailureRetry {
        private Integer retryCount;
        private List<String> errorInfo;
        private int waitTime;
    }
}
