package com.calnelor.apollo.config;

import com.calnelor.apollo.config.refresh.ConfigRefreshThread;

/**
 * 报警配置（钉钉、邮件）：email.properties
 */
public class EmailConfig extends Config {

    private static String configFile = "email.properties";

    private static volatile EmailConfig config = null;

    private EmailConfig(String configFile) {
        super(configFile);
    }

    public static EmailConfig getConfig() {
        if (null == config) {
            synchronized (EmailConfig.class) {
                if (null == config) {
                    config = new EmailConfig(configFile);
                    ConfigRefreshThread.getConfigRefreshThread().addRefreshConfig(configFile, config);
                }
            }
        }
        return config;
    }
}
