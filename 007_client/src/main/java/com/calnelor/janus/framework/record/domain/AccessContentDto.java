package com.calnelor.janus.framework.record.domain;

import java.util.Map;

import lombok.Data;

@Data
public class AccessContentDto {

    private String requestBody;
    private String responseBody;
    private Map<String, String> requestHeader;
    private Map<String, String> requestParam;
    private Map<String, String> responseHeader;
}
