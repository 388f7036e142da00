package com.calnelor.janus.config.core.config;

/**
 * 集成平台下发配置的处理器，HttpConfig 在配置项 getConfigKey() 的值变化时回调
 */
public interface ConfigHandler {

    String getConfigKey();

    void doHandler(String configStr);

    default String getConfigStr() {
        return null;
    }

    /**
     * 配置项不存在或被删除
     */
    default void nullValueHandler() {
        doHandler(null);
    }
}
