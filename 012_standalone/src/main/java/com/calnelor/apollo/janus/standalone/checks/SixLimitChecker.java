/*
 * Throttles requests per project id with one Guava RateLimiter each, kept in a map for the life of
 * the instance. Requests without a project id share one "noClientFlags" limiter. It reads the
 * "projectId" entry that OneProjectChecker writes, so it must run after that check, and it does
 * nothing while the enabled property is false.
 */
package com.calnelor.apollo.janus.standalone.checks;

import com.google.common.util.concurrent.RateLimiter;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;

/**
 * 这是第六个检查项
 *
 *
 */

@Order(6)
public class SixLimitChecker implements Checker {

    private static final Logger log = LoggerFactory.getLogger(SixLimitChecker.class);

    /*是否启用项目级别的频率控制*/
    @Value("${gateway.limit-qps.enabled:false}")
    private boolean limitQpsEnabled;

    /*每秒最多通过的项目请求数*/
    @Value("${gateway.limit-qps.size:20}")
    private Integer limitQpsSize;
    /**
     *  按项目id存放的限流器，线程安全的哈希表
     */
    private final Map<String, RateLimiter> rateLimiterMap = new ConcurrentHashMap<>();

    /**
     * 查看项目访问频率是否超标
     *
     * @param recordMap 检查项入参
     */
    @Override
    public void check(Map<String, String> recordMap) {

        if (!limitQpsEnabled) {
            return;
        }
        /*获取项目id*/
        String projectId = recordMap.get("projectId");

        /*替换*/
        if (StringUtils.isBlank(projectId)) {
            projectId = "noClientFlags";
        }

        /*初始化项目限流器*/
        if (!rateLimiterMap.containsKey(projectId)) {
            // Sizes outside 1 to 20 are replaced by 10 before the first limiter is built. This
            // reassigns the field, so later limiters and the rejection message also use 10.
            if (limitQpsSize < 1 || limitQpsSize > 20) {
                limitQpsSize = 10;
            }
            // RateLimiter.create takes permits per second, so a size of 20 lets about 20 requests
            // per project through each second.
            RateLimiter rateLimiter= RateLimiter.create(limitQpsSize);
            rateLimiterMap.put(projectId, rateLimiter);
        }

        /*获取项目限流器*/
        RateLimiter rateLimiter = rateLimiterMap.get(projectId);

        /*查看限流器令牌*/
        boolean acquire = rateLimiter.tryAcquire();
        // tryAcquire does not wait, so a request over the rate fails at once with 403.
        if (!acquire) {
            throw new BusinessException(HttpStatus.FORBIDDEN.value(), "per second max requests limit is :" + limitQpsSize);
        }
    }

}
