package com.calnelor.local.base.redis.expired;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.aspect.XSpELContext;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Order(200)
public class XRedisKeyExpiredAspect {

    private static final Logger log = LoggerFactory.getLogger(XRedisKeyExpiredAspect.class);

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Around("@annotation(anno)")
    public Object around(ProceedingJoinPoint pjp, XRedisKeyExpired anno) throws Throwable {
        XSpELContext spelContext = new XSpELContext(pjp);
        if (StringUtils.isNotBlank(anno.fallback())) {
            String key = spelContext.getValue(anno.key(), String.class);
            if (key != null && Boolean.TRUE.equals(redisTemplate.hasKey(key))) {
                log.info("Redis key {} exists, fallback", key);
                return spelContext.getValue(anno.fallback(), Object.class);
            }
        }
        Object result = pjp.proceed();
        spelContext.setResult(result);
        if (StringUtils.isBlank(anno.persist()) || Boolean.TRUE.equals(spelContext.getValue(anno.persist(), Boolean.class))) {
            // 键在调用后求值: 调用前参数不全时方法自己会返回失败
            String key = spelContext.getValue(anno.key(), String.class);
            long timeout = spelContext.getValue(anno.timeout(), Long.class);
            Object[] args = pjp.getArgs();
            redisTemplate.opsForValue().set(key, JSON.toJSONString(args.length == 1 ? args[0] : args), timeout, TimeUnit.SECONDS);
            log.info("Redis key {} written, expires in {}s", key, timeout);
        }
        return result;
    }
}
