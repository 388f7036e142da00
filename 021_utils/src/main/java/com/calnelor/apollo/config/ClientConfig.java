package com.calnelor.apollo.config;

import com.calnelor.apollo.config.refresh.ConfigRefreshThread;

/**
 * 客户端配置：client.properties
 */
public class ClientConfig extends Config {

    private static String configFile = "client.properties";

    private static volatile ClientConfig config = null;

    private ClientConfig(String configFile) {
        super(configFile);
    }

    public static ClientConfig getConfig() {
        if (null == config) {
            synchronized (ClientConfig.class) {
                if (null == config) {
                    config = new ClientConfig(configFile);
                    ConfigRefreshThread.getConfigRefreshThread().addRefreshConfig(configFile, config);
                }
            }
        }
        return config;
    }
}
