/*
 * Base for REST clients: every post goes through the injected NormalLoginService.sendRequest,
 * either to a path given by the caller or to the subclass's uriPath field.
 */
package com.calnelor.local.crc.openapi.handler;

import com.calnelor.local.base.config.GlobalConfig;
import com.calnelor.local.base.rest.service.NormalLoginService;
import com.calnelor.local.base.util.XResult;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class XRestClientSupport {

    /**
     * Target for the one-argument doPost; it stays null unless a subclass assigns it.
     */
    protected String uriPath;

    @Autowired
    protected GlobalConfig globalConfig;

    @Autowired
    protected NormalLoginService normalLoginService;

    protected XResult doPost(String uriPath, Object request) {

        return normalLoginService.sendRequest(uriPath, request);
    }

    protected XResult doPost(Object request) {
        return doPost(uriPath, request);
    }
}
