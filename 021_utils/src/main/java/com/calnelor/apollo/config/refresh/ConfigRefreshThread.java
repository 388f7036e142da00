package com.calnelor.apollo.config.refresh;

import com.calnelor.apollo.config.Config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置文件刷新线程：定时检查已登记的配置文件，有修改则重新加载
 */
public class ConfigRefreshThread {

    private static Logger logger = LoggerFactory.getLogger(ConfigRefreshThread.class);

    /**
     * 检查间隔（秒）
     */
    private static final long PERIOD = 10;

    private static final ConfigRefreshThread instance = new ConfigRefreshThread();

    private final Map<String, Config> configs = new ConcurrentHashMap<>();

    private ConfigRefreshThread() {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "config-refresh");
            thread.setDaemon(true);
            return thread;
        });
        scheduler.scheduleWithFixedDelay(this::refresh, PERIOD, PERIOD, TimeUnit.SECONDS);
    }

    public static ConfigRefreshThread getConfigRefreshThread() {
        return instance;
    }

    public void addRefreshConfig(String configFile, Config config) {
        configs.put(configFile, config);
    }

    private void refresh() {
        for (Config config : configs.values()) {
            try {
                config.refresh();
            } catch (Exception e) {
                logger.error("刷新配置失败", e);
            }
        }
    }
}
