package com.calnelor.janus.config.core.config;

import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.monitor.JanusUploader;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;

/**
 * 从集成平台（${janus.cloud.url}/config）拉取项目配置，保存在 CONFIGS 中，
 * 配置项变化时回调对应的 ConfigHandler
 */
public class HttpConfig implements ApplicationContextAware, SmartInitializingSingleton, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(HttpConfig.class);

    public static volatile boolean SYS_RUNNING = true;

    private static final ConcurrentHashMap<String, Object> CONFIGS = new ConcurrentHashMap<>();

    private final Map<String, String> handled = new HashMap<>();

    private final Environment environment;

    private ApplicationContext applicationContext;

    private String clientType = "";

    private String clientVersion = "";

    public HttpConfig(Environment environment) {
        this.environment = environment;
    }

    public static Object getConfig(String key) {
        return CONFIGS.get(key);
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getClientId() {
        return environment.getProperty("tcp.client.userId");
    }

    public String getClientInfo() {
        if (StringUtils.isBlank(getClientId())) {
            return null;
        }
        Map<String, String> info = new HashMap<>();
        info.put("clientId", getClientId());
        info.put("clientType", clientType);
        info.put("clientVersion", clientVersion);
        return JacksonUtil.getInstance().toJson(info);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void afterSingletonsInstantiated() {
        String url = environment.getProperty("janus.cloud.url");
        if (StringUtils.isBlank(url)) {
            log.warn("janus.cloud.url 未配置，不拉取集成平台配置");
            return;
        }
        refresh(url);
        long seconds = environment.getProperty("janus.config.refresh-seconds", Long.class, 30L);
        Thread thread = new Thread(() -> {
            while (SYS_RUNNING) {
                try {
                    TimeUnit.SECONDS.sleep(seconds);
                } catch (InterruptedException e) {
                    return;
                }
                refresh(url);
            }
        }, "janus-config-refresh");
        thread.setDaemon(true);
        thread.start();
    }

    synchronized void refresh(String url) {
        try {
            String body = JanusUploader.http("GET", url + "/config?clientId=" + getClientId(), null);
            Map<String, Object> configs = JacksonUtil.getInstance().fromJson(body, Map.class);
            for (Map.Entry<String, Object> entry : configs.entrySet()) {
                Object value = entry.getValue();
                CONFIGS.put(entry.getKey(), value instanceof String ? value : JacksonUtil.getInstance().toJson(value));
            }
            CONFIGS.keySet().retainAll(configs.keySet());
        } catch (Exception e) {
            log.error("拉取集成平台配置失败:{}", ErrorUtil.getStackMsg(e));
            return;
        }
        for (ConfigHandler handler : applicationContext.getBeansOfType(ConfigHandler.class).values()) {
            String value = (String) CONFIGS.get(handler.getConfigKey());
            if (handled.containsKey(handler.getConfigKey()) && Objects.equals(handled.get(handler.getConfigKey()), value)) {
                continue;
            }
            handled.put(handler.getConfigKey(), value);
            try {
                if (value == null) {
                    handler.nullValueHandler();
                } else {
                    handler.doHandler(value);
                }
            } catch (Exception e) {
                log.error("配置处理失败 {}:{}", handler.getConfigKey(), ErrorUtil.getStackMsg(e));
            }
        }
    }

    @Override
    public void destroy() {
        SYS_RUNNING = false;
    }
}
