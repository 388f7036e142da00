package com.calnelor.janus.framework.record.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 请求履历，上传到集成平台
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AccessRecord {

    private String id;
    private String requestMethod;
    private String action;
    private String apiId;
    private String traceId;
    private String serialNo;
    private String requestTime;
    private String sourceIp;
    private String contentId;
    private String clientProjectId;
    private String serverProjectId;
    private Integer reqDataLen;
    private Integer repDataLen;
    private Integer status;
    private Long costTime;
    private AccessContentDto accessContent;
}
