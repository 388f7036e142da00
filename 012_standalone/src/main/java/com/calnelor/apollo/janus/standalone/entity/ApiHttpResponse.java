package com.calnelor.apollo.janus.standalone.entity;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * http 应答：状态码、应答头（name/value）和应答体
 */
@Data
public class ApiHttpResponse {

    private Integer status;
    private List<Map<String, String>> header;
    private String body;
}
