package com.calnelor.apollo.config;

import com.calnelor.apollo.config.refresh.ConfigRefreshThread;

/**
 * Redis 配置：redis.properties
 */
public class RedisConfig extends Config {

    private static String configFile = "redis.properties";

    private static volatile RedisConfig config = null;

    private RedisConfig(String configFile) {
        super(configFile);
    }

    public static RedisConfig getConfig() {
        if (null == config) {
            synchronized (RedisConfig.class) {
                if (null == config) {
                    config = new RedisConfig(configFile);
                    ConfigRefreshThread.getConfigRefreshThread().addRefreshConfig(configFile, config);
                }
            }
        }
        return config;
    }
}
