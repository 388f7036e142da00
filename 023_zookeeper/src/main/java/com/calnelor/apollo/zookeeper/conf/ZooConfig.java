/*
 * Provides one lazily created ZooConfig, loaded from zoo.properties, and registers it once with
 * the ConfigRefreshThread singleton under that file name when it is first built.
 */
package com.calnelor.apollo.zookeeper.conf;

import com.calnelor.apollo.config.Config;
import com.calnelor.apollo.config.refresh.ConfigRefreshThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZooConfig extends Config {
    private static Logger logger = LoggerFactory.getLogger(ZooConfig.class);

    private static String configFile = "zoo.properties";

    private ZooConfig(String configFile) {
        super(configFile);
    }

    public static ZooConfig getConfig() {
        if (null == config) {
            synchronized (ZooConfig.class) {
                if (null == config) {
                    config = new ZooConfig(configFile);
                    ConfigRefreshThread.getConfigRefreshThread().addRefreshConfig(configFile, config);
                }
            }
        }
        return config;
    }

    /**
     * volatile lets the unlocked first check in getConfig see either null or a fully constructed
     * instance.
     */
    private static volatile ZooConfig config = null;

}
