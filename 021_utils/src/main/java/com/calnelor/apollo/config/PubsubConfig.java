package com.calnelor.apollo.config;

import com.calnelor.apollo.config.refresh.ConfigRefreshThread;

/**
 * 消息发布订阅配置(pubsub.type 等)：pubsub.properties
 */
public class PubsubConfig extends Config {

    private static String configFile = "pubsub.properties";

    private static volatile PubsubConfig config = null;

    private PubsubConfig(String configFile) {
        super(configFile);
    }

    public static PubsubConfig getConfig() {
        if (null == config) {
            synchronized (PubsubConfig.class) {
                if (null == config) {
                    config = new PubsubConfig(configFile);
                    ConfigRefreshThread.getConfigRefreshThread().addRefreshConfig(configFile, config);
                }
            }
        }
        return config;
    }
}
