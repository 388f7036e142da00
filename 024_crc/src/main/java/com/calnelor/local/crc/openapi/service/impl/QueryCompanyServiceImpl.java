/*
 * Looks up a company by organisation code with a GET request to the configured path, sending the
 * code as the companyNo query parameter.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.handler.XRestClientSupport;
import com.calnelor.local.crc.openapi.service.QueryCompanyService;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class QueryCompanyServiceImpl extends XRestClientSupport implements QueryCompanyService {

    private static final Logger log = LoggerFactory.getLogger(QueryCompanyServiceImpl.class);

    @Value("${openapi.services.paths.queryCompanyByOrgCode}")
    public void setUriPath(String uriPath) {
        this.uriPath = uriPath;
    }

    @Override
    public XResult queryCompanyByOrgCode(String originCode, String orgCode) {

        // Logs the path with the query appended, although the request passes the parameter as a
        // map.
        log.info("queryCompanyByOrgCode path:{},originCode:{},orgCode:{}", uriPath+"?companyNo="+orgCode, originCode, orgCode);

        // The originCode goes to normalLoginService, inherited from XRestClientSupport, along with
        // the path and a single-entry parameter map.
        return normalLoginService.getRequest(originCode, uriPath, Collections.singletonMap("companyNo", orgCode));
    }
}
