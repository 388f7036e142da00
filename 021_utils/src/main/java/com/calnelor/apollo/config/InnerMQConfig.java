package com.calnelor.apollo.config;

import com.calnelor.apollo.config.refresh.ConfigRefreshThread;

/**
 * 日志 MQ（Qpid）配置：innermq.properties
 */
public class InnerMQConfig extends Config {

    private static String configFile = "innermq.properties";

    private static volatile InnerMQConfig config = null;

    private InnerMQConfig(String configFile) {
        super(configFile);
    }

    public static InnerMQConfig getConfig() {
        if (null == config) {
            synchronized (InnerMQConfig.class) {
                if (null == config) {
                    config = new InnerMQConfig(configFile);
                    ConfigRefreshThread.getConfigRefreshThread().addRefreshConfig(configFile, config);
                }
            }
        }
        return config;
    }
}
