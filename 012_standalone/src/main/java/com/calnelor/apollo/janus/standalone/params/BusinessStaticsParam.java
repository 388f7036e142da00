/*
 * Holds traffic counters keyed by action, API, protocol, provider, project and ymdhm: request,
 * response and failure counts plus byte lengths and elapsed time. Lombok generates the accessors,
 * equals and hashCode.
 */
package com.calnelor.apollo.janus.standalone.params;

import lombok.Data;

import java.io.Serializable;
import java.math.BigInteger;

@Data
public class BusinessStaticsParam implements Serializable {
    private String action;
    private String apiId;
    private String protocol;
    private String providerId;
    private String projectId;
    private String ymdhm;
    /**
     * Counters start at zero so totals can be added to without null checks.
     */
    private Integer reqNum = 0; // 请求数
    private Integer resNum = 0; // 响应返回数
    private Integer failNum = 0; // 失败数量
    /**
     * BigInteger keeps byte and time totals from overflowing as they grow.
     */
    private BigInteger reqLen = BigInteger.ZERO; // 请求字节长度
    private BigInteger resLen = BigInteger.ZERO; // 响应字节长度
    private BigInteger takeTime = BigInteger.ZERO; // 耗时
}
