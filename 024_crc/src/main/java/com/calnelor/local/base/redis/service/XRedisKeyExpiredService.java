package com.calnelor.local.base.redis.service;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * @XRedisKeyExpired 写下的键
 */
@Service
public class XRedisKeyExpiredService {

    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * 以 prefix 开头的键
     */
    public Set<String> keys(String prefix) {
        return redisTemplate.keys(prefix + "*");
    }

    public boolean startsWith(String key, String prefix) {
        return StringUtils.startsWith(key, prefix);
    }
}
