package com.calnelor.local.base.redis.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class RedisService {

    @Autowired
    private StringRedisTemplate redisTemplate;

    public boolean del(String key) {
        return Boolean.TRUE.equals(redisTemplate.delete(key));
    }
}
