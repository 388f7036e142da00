/*
 * Servlet filter on every path that routes each request. Until ProjectConfigCache holds both maps,
 * it answers every request with a startup error. Actuator paths then pass straight down the chain.
 * Paths whose first segment equals commonPrefix are forwarded internally without the prefix.
 * Message-bus paths that carry a clientFlags header also pass down the chain. Everything else goes
 * to GatewayDelegateService.redirect, and the filter writes that result itself as JSON.
 */
package com.calnelor.apollo.janus.standalone.filters;

import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.dto.ProjectDto;
import com.calnelor.apollo.janus.standalone.entity.Result;
import com.calnelor.apollo.janus.standalone.service.GatewayDelegateService;
import com.calnelor.apollo.janus.standalone.utils.SubStringUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * 全局网关过滤器
 */
@WebFilter("/*")
public class GlobalFilter implements Filter {
    private static final Logger log = LoggerFactory.getLogger(GlobalFilter.class);

    /**
     * Comma-separated list. A URI counts as a message-bus call when it contains any entry as a
     * substring, not just as a prefix; e.g. "/x/message/pub/1" matches "/message/pub".
     */
    @Value("${sys.request.message-bus-path:/message/pub,message/sub,/message/ack}")
    private String messageBusPaths;

    /**
     * Compared case-insensitively with the first path segment, then stripped from the URI before
     * the internal forward.
     */
    @Value("${gateway.common-prefix:/janus-standalone}")
    protected String commonPrefix;

    /******************************      外 部    服 务       ************************************/
    @Autowired
    private GatewayDelegateService gatewayDelegateService;

    /******************************      功 能 模 块       *************************************/

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        String uri, firstWord;
        HttpServletRequest httpRequest = (HttpServletRequest)request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        // 项目缓存尚未载入时返回服务启动中提示，gatewayDelegateService.redirect方法需要使用这些数据
        Map<String, ProjectDto> projectCache = ProjectConfigCache.projectCache;
        Map<String, ProjectDto> projectCodeCache = ProjectConfigCache.projectCodeCache;
        if (projectCache == null || projectCodeCache == null) {
            buildErrorRes("403", "属地集成平台服务器正在启动，请稍后再试!", httpResponse);
            return;
        }

        uri = httpRequest.getRequestURI();
        String clientFlags = httpRequest.getHeader("clientFlags");

        if (clientFlags == null) {
            log.info("RequestURI: {}", uri);
        } else {
            log.info("RequestURI:{},clientFlags:{}", uri, clientFlags);
        }

        // Actuator endpoints bypass all routing, but they still get the startup error while the
        // caches are empty, because that check runs first.
        if (uri.startsWith("/actuator/")) {
            chain.doFilter(request, response);
        } else {
            // 取请求路径的第一段
            firstWord = SubStringUtil.subWords(uri, 1);
            if (StringUtils.isBlank(firstWord)) {
                buildErrorRes("404", "not found request path!", httpResponse);
            } else {
                if (firstWord.equalsIgnoreCase(commonPrefix)) { // 集成平台服务自身功能，去掉前缀后内部转发
                    // For example, "/janus-standalone/api/list" is forwarded to "/api/list".
                    String path = uri.replace(commonPrefix, "");
                    // @WebFilter defaults to the REQUEST dispatcher type, so the forwarded request
                    // is not filtered again and reaches the platform's own handlers directly.
                    httpRequest.getRequestDispatcher(path).forward(request,response);
                } else {
                    // 判断当前请求路径是否为消息总线请求: clientFlags不为空表示内部调用消息总线方法
                    boolean isMessageBusPath = false;
                    for (String messageBusPath : messageBusPaths.split(",")) {
                        if (uri.contains(messageBusPath)) {
                            isMessageBusPath = true;
                            break;
                        }
                    }

                    // 内部调用消息总线方法
                    if (isMessageBusPath && StringUtils.isNotBlank(clientFlags)) {
                        chain.doFilter(httpRequest, response);
                        return;
                    }

                    // On success the result must be a String, because it is cast and written raw.
                    // On failure, code and message are wrapped in a small JSON object instead.
                    Result result = gatewayDelegateService.redirect(httpRequest, httpResponse);
                    httpResponse.setContentType("application/json;charset=utf-8");
                    httpResponse.setHeader("Cache-Control", "no-cache");
                    httpResponse.setCharacterEncoding("utf-8");
                    // Closing the writer commits the response. Write or cast failures are only
                    // logged, so the client may get an empty or partial body.
                    try (PrintWriter out = httpResponse.getWriter()) {
                        if (result.isSuccess())
                            out.write((String) result.getResult());
                        else {
                            Map<String, String> map = new HashMap<>();
                            map.put("code", result.getCode());
                            map.put("message", result.getMessage());
                            out.write(JacksonUtil.getInstance().toJson(map));
                        }
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Puts the code only in the JSON body and never sets the HTTP status. A reply such as the
     * startup "403" therefore travels with the container's default status.
     */
    private void buildErrorRes(String code, String message, HttpServletResponse httpResponse) {
        httpResponse.setContentType("application/json;charset=utf-8");
        httpResponse.setHeader("Cache-Control", "no-cache");
        httpResponse.setCharacterEncoding("utf-8");
        try (PrintWriter out = httpResponse.getWriter()) {
            Map<String, String> map = new HashMap<>();
            map.put("code", code);
            map.put("message", message);
            String resMessage = JacksonUtil.getInstance().toJson(map);
            log.error(resMessage);
            out.write(JacksonUtil.getInstance().toJson(map));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
}
