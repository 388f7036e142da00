/*
 * Adds a handler step to XRestClientSupport posting: the handler checks or rewrites the request,
 * the chosen body is posted, and the handler may reshape the reply.
 */
package com.calnelor.local.crc.openapi.handler;

import com.calnelor.local.base.util.XResult;

import java.util.Optional;

/**
 * 功能描述: 此接口为灵活更新请求报文,处理报文结果请实现xOperateHandler
 */


public abstract class XRestOperateSupport<O, R> extends XRestClientSupport {

    protected XOperateHandler<O, R> xOperateHandler;

    protected XResult doPost(String uriPath, XOperateHandler<O, R> xOperateHandler, O originRequest, R request) {
        XResult xResult = xOperateHandler.beforeRequest(originRequest, request);
        if (xResult != null && !xResult.isOk()) { //若xResult 失败则直接返回
            return xResult;
        }
        //根据返回结果重置请求报文
        Object newRequest = xResult == null ? request : Optional.ofNullable(xResult.getData()).orElse(request);
        // The body sent is the original when beforeRequest returned null or an ok result with null
        // data, and otherwise that result's data; afterRequest receives this same body.
        xResult = doPost(uriPath, newRequest);

        return xOperateHandler.afterRequest(xResult, originRequest, newRequest);
    }

    protected XResult doPost(O originRequest, R request) {
        return doPost(uriPath, xOperateHandler, originRequest, request);
    }
}
