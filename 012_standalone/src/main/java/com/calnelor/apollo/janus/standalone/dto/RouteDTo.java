package com.calnelor.apollo.janus.standalone.dto;

import lombok.Data;

/**
 * Excel 中的路由行
 */
@Data
public class RouteDTo {

    private String route_id;
    private String path;
    private String url;
}
