package com.calnelor.apollo.janus.standalone.sdk.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Spring 配置来源（按 PropertySource 名称前缀分组），level 越小优先级越高
 */
public enum SpringConf {

    COMMAND_LINE("commandLineArgs", 1),
    SYSTEM_PROPERTIES("systemProperties", 2),
    SYSTEM_ENVIRONMENT("systemEnvironment", 3),
    CONFIG_RESOURCE("Config resource", 4),
    APPLICATION_CONFIG("applicationConfig", 4);

    private final String keyPre;
    private final int level;
    /**
     * 来源名 -> 该来源的配置
     */
    private final Map<String, LinkedHashMap<String, String>> props = new LinkedHashMap<>();

    SpringConf(String keyPre, int level) {
        this.keyPre = keyPre;
        this.level = level;
    }

    public String getKeyPre() {
        return keyPre;
    }

    public Map<String, LinkedHashMap<String, String>> getProps() {
        return props;
    }

    /**
     * 优先级从低到高，依次放入时高优先级的覆盖低的
     */
    public static List<SpringConf> sortDesc() {
        return Arrays.stream(values()).sorted(Comparator.comparingInt((SpringConf c) -> c.level).reversed()).collect(Collectors.toList());
    }
}
