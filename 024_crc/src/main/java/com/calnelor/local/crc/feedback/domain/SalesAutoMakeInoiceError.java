package com.calnelor.local.crc.feedback.domain;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 自动开具发票结果(autoMakeInoiceType)
 */
@Data
public class SalesAutoMakeInoiceError implements Serializable {

    /**
     * 销售单号
     */
    private String salesBillNos;
    /**
     * 结果：1 成功、0 失败
     */
    private String code;
    /**
     * 处理明细
     */
    private List<Process> processlist;

    @Data
    public static class Process implements Serializable {
        /**
         * 失败原因
         */
        private String errorMsg;
    }
}
