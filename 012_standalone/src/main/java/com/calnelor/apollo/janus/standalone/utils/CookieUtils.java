/*
 * Reads request cookies and writes or expires response cookies in a reactive web exchange, always
 * on path "/". When the top domain is requested, the cookie domain comes from the crc.sso.domain
 * property if it is set, otherwise from the top private domain of the request host. The static
 * methods reach the Spring Environment through the instance stored at bean initialization, so
 * top-domain calls need the bean to be initialized first.
 */
package com.calnelor.apollo.janus.standalone.utils;

import com.google.common.net.InternetDomainName;

import java.time.Duration;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpCookie;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseCookie;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;
import org.springframework.web.server.ServerWebExchange;

@Component
public class CookieUtils {
    private static final Logger log = LoggerFactory.getLogger(CookieUtils.class);

    /**
     * Set to the bean itself in init, so that the static helpers can read the Environment through
     * it.
     */
    public static CookieUtils cookieUtils;

    @Autowired
    private Environment environment;

    @PostConstruct
    public void init() {
        cookieUtils = this;
        cookieUtils.environment = environment;
    }



    /**
     * Returns the value of the first cookie with this name. If that cookie is missing or blank, it
     * falls back to the first request header of the same name, and it returns null when neither
     * exists.
     */
    public static String getCookieValue(ServerHttpRequest request, String cookieName) {
        String token = null;
        MultiValueMap<String, HttpCookie> cookies = request.getCookies();
        List<HttpCookie> cookie = cookies.get(cookieName);
        if (cookie != null && !cookie.isEmpty()) {
            token = cookie.get(0).getValue();
        }
        if (StringUtils.isBlank(token)) {
            HttpHeaders headers = request.getHeaders();
            token = headers.getFirst(cookieName);
        }
        return token;
    }


    /**
     * Uses a fixed lifetime of ten hours.
     */
    public static void addCookie(String key, String value, ServerWebExchange exchange, boolean isTopDomain) {
        addCookie(key, value, Duration.ofHours(10), exchange, isTopDomain);
    }

    public static void addCookie(String key, String value, Duration duration, ServerWebExchange exchange, boolean isTopDomain) {
        ResponseCookie.ResponseCookieBuilder builder = ResponseCookie.from(key, value)
                .path("/");
        if (isTopDomain) {
            setTopPrivateDomain(exchange, builder);
        }
        ResponseCookie cookie = builder.maxAge(duration).build();
        exchange.getResponse().addCookie(cookie);
    }

    public static void deleteCookie(String key, ServerWebExchange exchange, boolean isTopDomain) {
        // A max age of 0 tells the browser to drop the cookie. The path and domain must match the
        // ones used when the cookie was set, which is why the same path "/" and the same domain
        // logic are used here.
        ResponseCookie.ResponseCookieBuilder builder = ResponseCookie.from(key, null)
                .maxAge(0)
                .path("/");
        if (isTopDomain) {
            setTopPrivateDomain(exchange, builder);
        }
        ResponseCookie cookie = builder.build();
        exchange.getResponse().addCookie(cookie);
    }

    /**
     * Expires each named key using the same rules as the single-key overload. Passing no keys adds
     * no cookies.
     */
    public static void deleteCookie(ServerWebExchange exchange, boolean isTopDomain, String... keys) {
        for (String key : keys) {
            ResponseCookie.ResponseCookieBuilder builder = ResponseCookie.from(key, null)
                    .maxAge(0)
                    .path("/");
            if (isTopDomain) {
                setTopPrivateDomain(exchange, builder);
            }
            ResponseCookie cookie = builder.build();
            exchange.getResponse().addCookie(cookie);

        }
    }


    private static void setDomain(ServerWebExchange exchange, ResponseCookie.ResponseCookieBuilder builder, boolean isTopDomain) {
        String domain = exchange.getRequest().getURI().getHost();
        try {
            InternetDomainName internetDomainName = InternetDomainName.from(domain);
            if (isTopDomain) {
                internetDomainName = internetDomainName.topPrivateDomain();
            }
            domain = internetDomainName.toString();
        } catch (Exception e) {
            log.info(e.getMessage());
        }
        log.info("domain = {}", domain);
        builder.domain(domain);
    }

    private static void setTopPrivateDomain(ServerWebExchange exchange, ResponseCookie.ResponseCookieBuilder builder) {
        // A configured domain takes precedence, and host parsing is skipped.
        String ssoCrcDomain = cookieUtils.environment.getProperty("crc.sso.domain");
        log.info("setTopPrivateDomain.ssoCrcDomain={},", ssoCrcDomain);
        if (StringUtils.isNotBlank(ssoCrcDomain)) {
            builder.domain(ssoCrcDomain);
            return;
        }
        String domain = exchange.getRequest().getURI().getHost();
        try {
            // For example, the host app.example.co.uk becomes example.co.uk. If the host cannot be
            // parsed or has no public suffix, such as an IP address, the exception message is
            // logged and the raw host is used.
            domain = InternetDomainName.from(domain).topPrivateDomain().toString();
        } catch (Exception e) {
            log.info(e.getMessage());
        }
        builder.domain(domain);
    }
}
