/*
 * Hooks around a call in XRestOperateSupport: beforeRequest can stop the call or replace the body,
 * and afterRequest receives the reply and the body actually sent.
 */
package com.calnelor.local.crc.openapi.handler;

import com.calnelor.local.base.util.XResult;

/**
 * 功能描述: 业务处理接口
 */
@FunctionalInterface
public interface XOperateHandler<O, R> {
    /**
     * 功能描述: 预处理操作
     */
    XResult beforeRequest(O originRequest, R request);

    /**
     * 功能描述: 分析回执结果,默认返回xResult原值
     */
    default XResult afterRequest(XResult xResult, O originRequest, Object request) {
        return xResult;
    }
}
