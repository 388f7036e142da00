/*
 * Loads SDK settings from the Spring Environment into the LocalCLusterProperties singleton and
 * builds one flat map of every enumerable property. findAllProps first reads and range-checks the
 * tuning values, then calls findAllPropsCollect, which walks the environment's property sources
 * (flattened by getPropertySources and extract) into per-source maps. Sources whose name starts
 * with a SpringConf prefix are held back and merged last in SpringConf.sortDesc() order, so their
 * keys overwrite the others. The merged map is then scanned for per-queue source lists, which are
 * also stored on the singleton.
 */
package com.calnelor.apollo.janus.standalone.sdk.config;

import com.calnelor.apollo.janus.standalone.sdk.utils.SpringConf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.CompositePropertySource;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.stereotype.Component;

@Component
public class SpringBootAssit {
    private static final Logger log = LoggerFactory.getLogger(SpringBootAssit.class);
    @Autowired
    private Environment environment;

    /**
     * Prefix for per-queue entries; the queue name is whatever follows the trailing dot, and a key
     * equal to the bare prefix is skipped.
     */
    private final String queueConfigKey = "janus.standalone.sdk.queue-config.";
    /**
     * Maps the numeric codes used in queue-config values to source names; codes not listed here
     * are dropped.
     */
    private static final Map<String, String> MessageSourceMap = new HashMap<>();

    static {
        MessageSourceMap.put("1", "sqs");
        MessageSourceMap.put("2", "messageBus");
        MessageSourceMap.put("3", "janus");
        MessageSourceMap.put("4", "standaloneJanus");
    }

    public SpringBootAssit() {
        log.info("SpringBootAssit ----------------constructor");
    }

    public Map<String, String> findAllProps() {
        // One try covers all settings, so an exception here (a bad number, or an empty size string
        // in convert) is logged and the settings after it are left unset, while the merge below
        // still runs.
        try {
            LocalCLusterProperties localCLusterProperties = LocalCLusterProperties.getInstance();
            String standalonePath = environment.getProperty("janus.standalone.sdk.path", "");
            String logStorePath = environment.getProperty("janus.standalone.sdk.log-store-path", "");
            localCLusterProperties.setLogStorePath(logStorePath);
            localCLusterProperties.setStandalonePath(standalonePath);
            int processors = Runtime.getRuntime().availableProcessors();
            // Half the cores, at least one: 8 cores give 4, 1 core gives 1.
            processors = processors / 2 < 1 ? 1 : processors / 2;
            Integer threadPoolSize = environment.getProperty("janus.standalone.sdk.thread-pool.size", Integer.class, 1);
            // The configured size only ever goes down to the cap: 6 on 8 cores becomes 4; values
            // at or below the cap, including zero, pass through.
            threadPoolSize = Math.min(processors, threadPoolSize);
            localCLusterProperties.setThreadPoolSize(threadPoolSize);
            Integer threadPoolWaitTime = environment.getProperty("janus.standalone.sdk.thread-pool.wait-time", Integer.class, 10);
            // Out-of-range values fall back to 10 rather than being clamped to the nearest bound.
            if (threadPoolWaitTime < 2 || threadPoolWaitTime > 30) {
                threadPoolWaitTime = 10;
            }
            localCLusterProperties.setThreadPoolWaitTime(threadPoolWaitTime);

            String messageRefuseSizeConfig = environment.getProperty("janus.standalone.sdk.message.refuse-size", "1M").trim();
            // With the defaults, "1M" becomes 1048576 bytes and "1K" below becomes 1024.
            Integer messageRefuseSize = convert(messageRefuseSizeConfig);
            localCLusterProperties.setMessageRefuseSize(messageRefuseSize);

            String messageCompressSizeConfig = environment.getProperty("janus.standalone.sdk.message.compress-size", "1K").trim();
            Integer messageCompressSize = convert(messageCompressSizeConfig);
            localCLusterProperties.setMessageCompressSize(messageCompressSize);

            Integer queueSize = environment.getProperty("janus.standalone.sdk.queue-size", Integer.class, 100);
            if (queueSize < 20 || queueSize > 1000) {
                queueSize = 100;
            }
            localCLusterProperties.setQueueSize(queueSize);

            Integer heartBeatInterval = environment.getProperty("janus.standalone.sdk.heart-beat-interval", Integer.class, 60);
            if (heartBeatInterval < 10 || heartBeatInterval > 60) {
                heartBeatInterval = 60;
            }
            localCLusterProperties.setHeartBeatInterval(heartBeatInterval);


            Integer qps = environment.getProperty("janus.standalone.sdk.message.qps", Integer.class, 2);
            if (qps < 1 || qps > 20) {
                // The fallback here is 1, not the default of 2.
                qps = 1;
            }
            localCLusterProperties.setQps(qps);

            localCLusterProperties.setSqsEnabled(environment.getProperty("janus.standalone.sdk.sqs-enabled", Boolean.class, false));
            localCLusterProperties.setMessageBusEnabled(environment.getProperty("janus.standalone.sdk.message-bus-enabled", Boolean.class, false));
            localCLusterProperties.setJanusEnabled(environment.getProperty("janus.standalone.sdk.janus-enabled", Boolean.class, false));
            localCLusterProperties.setJanusStandaloneEnabled(environment.getProperty("janus.standalone.sdk.janus-standalone-enabled", Boolean.class, false));
        } catch (Exception e) {
            log.error("LocalCLusterProperties load failed ,error : {}", e.getMessage());
        }
        // Source-name to properties map, in the environment's source order.
        Map<String, LinkedHashMap<String, String>> retlist = findAllPropsCollect();
        LinkedHashMap<String, String> allMap = new LinkedHashMap<>();
        //属性分组
        for (String ele : retlist.keySet()) {
            SpringConf springConfTemp = null;
            for (SpringConf springConf : SpringConf.values()) {
                if (ele.startsWith(springConf.getKeyPre())) {
                    springConfTemp = springConf;
                    break;
                }
            }
            // Matched sources are parked in their SpringConf entry and merged later; unmatched
            // ones go straight in, a later source overwriting an earlier one on a shared key.
            if (springConfTemp != null) {
                springConfTemp.getProps().put(ele, retlist.get(ele));
            } else {
                LinkedHashMap<String, String> tempmap = retlist.get(ele);
                allMap.putAll(tempmap);
            }
        }
        //优先级高的的配置 后放入
        for (SpringConf springConf : SpringConf.sortDesc()) {
            for (Map.Entry<String, LinkedHashMap<String, String>> entry : springConf.getProps().entrySet()) {
                LinkedHashMap<String, String> value = entry.getValue();
                allMap.putAll(value);
            }
        }

        Map<String, List<String>> queueConfigs = new HashMap<>();
        for (Map.Entry<String, String> entry : allMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // 队列自定义配置 提取
            if (value != null && key.startsWith(queueConfigKey) && !key.equals(queueConfigKey)) {
                // For example "janus.standalone.sdk.queue-config.orders" gives queue "orders".
                String queueName = key.replace(queueConfigKey, "");
                // A set drops repeated codes, so "1,1,3" yields sqs and janus once each; list
                // order after copying is not fixed.
                Set<String> queueSources = new HashSet<>();
                String[] values = value.split(",");
                if (values != null && values.length > 0) {
                    for (String temp : values) {
                        if (temp != null) {
                            String source = temp.trim();
                            String sourceVal = MessageSourceMap.get(source);
                            if (sourceVal != null) {
                                queueSources.add(sourceVal);
                            }
                        }
                    }
                }
                // Queues whose codes all miss MessageSourceMap get no entry at all.
                if (queueSources.size() > 0) {
                    queueConfigs.put(queueName, new ArrayList<>(queueSources));
                }
                System.out.println("key :" + entry.getKey() + "   value : " + entry.getValue());
            }
        }
        // Replaces the singleton's queue map even when the try block above failed.
        LocalCLusterProperties.getInstance().setQueueConfigs(queueConfigs);

        return allMap;
    }

    /**
     * Parses a size with an optional k, K, m or M suffix as a multiplier of 1024 or 1024*1024;
     * anything else is parsed as a plain integer. Empty input throws at substring and non-numeric
     * input throws NumberFormatException, both caught by the caller.
     */
    private Integer convert(String s) {
        Map<String, Integer> unitMap = new HashMap<>();
        unitMap.put("k", 1024);
        unitMap.put("K", 1024);
        unitMap.put("m", 1024 * 1024);
        unitMap.put("M", 1024 * 1024);
        if (!unitMap.containsKey(s.substring(s.length() - 1))) {
            return Integer.valueOf(s);
        }
        Integer sub1 = Integer.valueOf(s.substring(0, s.length() - 1));
        String sub2 = s.substring(s.length() - 1);
        // "2K" traces as 2 * 1024 = 2048; the product is computed in int arithmetic.
        Integer size = sub1 * unitMap.get(sub2);
        return size;
    }

    /**
     * Produces one map per enumerable source, keyed by the names built in getPropertySources;
     * non-enumerable sources and sources without properties are left out.
     */
    public Map<String, LinkedHashMap<String, String>> findAllPropsCollect() {
        Map<String, LinkedHashMap<String, String>> result = new LinkedHashMap<String, LinkedHashMap<String, String>>();
        for (Map.Entry<String, PropertySource<?>> entry : getPropertySources().entrySet()) {
            PropertySource<?> source = entry.getValue();
            String sourceName = entry.getKey();
            if (source instanceof EnumerablePropertySource) {
                EnumerablePropertySource<?> enumerable = (EnumerablePropertySource<?>) source;
                LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
                for (String name : enumerable.getPropertyNames()) {
                    // String.valueOf turns a null property into the text "null", so every stored
                    // value is a string.
                    properties.put(name, String.valueOf(enumerable.getProperty(name)));
                }
                if (properties != null && MapUtils.isNotEmpty(properties)) {
                    result.put(sourceName, properties);
                }
            }
        }
        return result;
    }

    private Map<String, PropertySource<?>> getPropertySources() {
        Map<String, PropertySource<?>> map = new LinkedHashMap<String, PropertySource<?>>();
        // Without a ConfigurableEnvironment, a fresh StandardEnvironment supplies the system
        // properties and environment variables instead.
        MutablePropertySources sources = null != environment && environment instanceof ConfigurableEnvironment ? ((ConfigurableEnvironment) environment).getPropertySources() : new StandardEnvironment().getPropertySources();
        for (PropertySource<?> source : sources) {
            extract("", map, source);
        }
        return map;
    }

    /**
     * Recurses into composite sources, naming each nested leaf as its immediate parent's name plus
     * ":"; a composite "a" holding composite "b" holding leaf "c" stores "b:c", and a later leaf
     * with the same name replaces the earlier one.
     */
    private void extract(String root, Map<String, PropertySource<?>> map, PropertySource<?> source) {
        if (source instanceof CompositePropertySource) {
            for (PropertySource<?> nest : ((CompositePropertySource) source).getPropertySources()) {
                extract(source.getName() + ":", map, nest);
            }
        } else {
            map.put(root + source.getName(), source);
        }

    }
}
