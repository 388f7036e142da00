/*
 * Declares gateway handling of a live servlet request and response, plus a replay driven by a
 * plain string map. Both calls answer with a Result.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.calnelor.apollo.janus.standalone.entity.Result;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface GatewayDelegateService {

    Result redirect(HttpServletRequest request, HttpServletResponse response);

    Result replay(Map<String, String> params);
}
