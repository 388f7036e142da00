package com.calnelor.apollo.janus.standalone.dto;

import lombok.Data;

/**
 * 单表分页：从 start 开始取 limit 条
 */
@Data
public class QueryPage {

    private Integer start;
    private Integer limit;
}
