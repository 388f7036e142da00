package com.calnelor.apollo.cache.redis.api;

public interface ICacheApi {

    void expire(String key, String value, int seconds);

    void delete(String key);

    String get(String key);
}
