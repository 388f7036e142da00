package com.calnelor.apollo.config;

import com.calnelor.apollo.config.refresh.ConfigRefreshThread;

/**
 * MongoDB 配置：mongodb.properties
 */
public class MongoDBConfig extends Config {

    private static String configFile = "mongodb.properties";

    private static volatile MongoDBConfig config = null;

    private MongoDBConfig(String configFile) {
        super(configFile);
    }

    public static MongoDBConfig getConfig() {
        if (null == config) {
            synchronized (MongoDBConfig.class) {
                if (null == config) {
                    config = new MongoDBConfig(configFile);
                    ConfigRefreshThread.getConfigRefreshThread().addRefreshConfig(configFile, config);
                }
            }
        }
        return config;
    }
}
