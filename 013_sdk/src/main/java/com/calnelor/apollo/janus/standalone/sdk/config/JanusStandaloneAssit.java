/*
 * Loads the SDK's runtime settings from the Spring Environment into the LocalCLusterProperties
 * singleton, then flattens every enumerable property source into one merged key/value map and
 * returns it. findAllProps reads scalar settings first, resetting out-of-range numbers to
 * defaults, and registers each enabled message source in the static MessageSourceMap. It then
 * merges the property sources and scans the merged map for channel, send-mapping, listener and
 * receive-queue keys. The channel builder filters through MessageSourceMap, so the switches must
 * be read before the scan. Queue names pass through rebuildQueueName, which may add a prefix taken
 * from Conf or the Environment.
 */
package com.calnelor.apollo.janus.standalone.sdk.config;

import com.calnelor.apollo.janus.standalone.sdk.beans.EventTypeAndListenerDto;
import com.calnelor.apollo.janus.standalone.sdk.constants.PropertiesConstants;
import com.calnelor.apollo.janus.standalone.sdk.enums.MessageSourceEnum;
import com.calnelor.apollo.janus.standalone.sdk.utils.SpringConf;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.wicp.tams.common.Conf;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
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
public class JanusStandaloneAssit {

    private static final Logger log = LoggerFactory.getLogger(JanusStandaloneAssit.class);

    @Autowired
    private Environment environment;

    /**
     * Prefix for per-event-type channel lists; whatever follows it in a key is taken as the event
     * type name.
     */
    private final String eventTypeChannelSendKey = "janus.sdk.eventType-channel-config.send.";
    private final String sqsEventTypeQueueSendMappingKey = "janus.sdk.sqs-eventType-queue.sendmapping.";
    /**
     * Unlike the other three keys this is matched exactly, not as a prefix, and holds a
     * comma-separated list of queue names.
     */
    private final String sqsReceiveQueuesKey = "janus.sdk.sqs-eventType-queue.receiveQueues";
    private final String sqsEventTypeAndListenermappingKey = "janus.sdk.sqs-eventType-queue.eventTypeAndListenermapping.";

    /**
     * Maps a source number to its code for every switch found enabled; it is static, only ever
     * added to and never cleared, and is read by buildEventTypeChannelConfigs.
     */
    public static final Map<String, String> MessageSourceMap = new HashMap<>();

    public JanusStandaloneAssit() {
        log.info("JanusStandaloneAssit ----------------constructor");
    }

    public Map<String, String> findAllProps() {

        try {
            LocalCLusterProperties localCLusterProperties = LocalCLusterProperties.getInstance();

            // janus.standalonePath wins; janus.standalone.sdk.path is consulted only when the
            // first is missing or empty.
            String standalonePath = this.environment.getProperty("janus.standalonePath", "");
            if (standalonePath.equals("")) {
                standalonePath = this.environment.getProperty("janus.standalone.sdk.path", "");
            }
            String logStorePath = this.environment.getProperty("janus.sdk.log-store-path", "");

            localCLusterProperties.setLogStorePath(logStorePath);
            localCLusterProperties.setStandalonePath(standalonePath);

            int processors = Runtime.getRuntime().availableProcessors();
            // Half the processor count, never below 1; for example 8 processors give 4 and 1
            // processor gives 1.
            processors = processors / 2 < 1 ? 1 : processors / 2;
            Integer threadPoolSize = environment.getProperty("janus.sdk.thread-pool.size", Integer.class, 1);

            // The configured size is capped by that half-count, so 8 processors with a configured
            // 6 yield 4.
            threadPoolSize = Math.min(processors, threadPoolSize);

            localCLusterProperties.setThreadPoolSize(threadPoolSize);

            Integer threadPoolWaitTime = environment.getProperty("janus.sdk.thread-pool.wait-time",
                    Integer.class, 10);
            // Values outside 2..30 are reset to 10 rather than clamped, so 40 becomes 10, not 30.
            if (threadPoolWaitTime < 2 || threadPoolWaitTime > 30)
                threadPoolWaitTime = 10;

            localCLusterProperties.setThreadPoolWaitTime(threadPoolWaitTime);

            String messageRefuseSizeConfig = environment.getProperty("janus.sdk.message.refuse-size", "1M")
                    .trim();
            // The default "1M" becomes 1048576 bytes through convert; a malformed value throws and
            // ends in the IllegalStateException below.
            Integer messageRefuseSize = convert(messageRefuseSizeConfig);
            localCLusterProperties.setMessageRefuseSize(messageRefuseSize);

            String messageCompressSizeConfig = environment
                    .getProperty("janus.sdk.message.compress-size", "1K").trim();
            Integer messageCompressSize = convert(messageCompressSizeConfig);
            localCLusterProperties.setMessageCompressSize(messageCompressSize);

            Integer queueSize = environment.getProperty("janus.sdk.queue-size", Integer.class, 100);
            // Values outside 20..1000 fall back to 100.
            if (queueSize < 20 || queueSize > 1000) {
                queueSize = 100;
            }

            localCLusterProperties.setQueueSize(queueSize);

            Integer heartBeatInterval = environment.getProperty("janus.sdk.heart-beat-interval",
                    Integer.class, 60);
            // Values outside 10..60 fall back to 60, which is also the default.
            if (heartBeatInterval < 10 || heartBeatInterval > 60)
                heartBeatInterval = 60;

            localCLusterProperties.setHeartBeatInterval(heartBeatInterval);

            Long fetchMessageInterval = environment.getProperty("janus.sdk.fetch-message-interval",
                    Long.class, 1000L);
            localCLusterProperties.setFetchMessageInterval(fetchMessageInterval);

            // 受理开关
            localCLusterProperties.setSqsEnabled(environment.getProperty("janus.sdk.sqs-enabled",
                    Boolean.class, false));
            localCLusterProperties.setMessageBusEnabled(environment.getProperty("janus.sdk.message-bus-enabled",
                    Boolean.class, false));
            localCLusterProperties.setJanusEnabled(environment.getProperty("janus.sdk.janus-enabled",
                    Boolean.class, false));
            localCLusterProperties.setJanusStandaloneEnabled(environment.getProperty(
                    "janus.sdk.janus-standalone-enabled", Boolean.class, false));
            localCLusterProperties.setJanusUrl(environment.getProperty("janus.yun.url", String.class, ""));
            localCLusterProperties.setJanusAuthentication(environment
                    .getProperty("janus.yun.authentication", String.class, ""));
            localCLusterProperties.setJanusPullConfigAction(environment.getProperty("janus.yun.action.config",
                    String.class, ""));

            // Each enabled switch adds its source under its number, which is the token that
            // channel lists in the configuration must use.
            if (localCLusterProperties.isSqsEnabled()) {
                MessageSourceMap.put(MessageSourceEnum.SQS.getNo(), MessageSourceEnum.SQS.getCode());
            }

            if (localCLusterProperties.isMessageBusEnabled()) {
                MessageSourceMap.put(MessageSourceEnum.MESSAGE_BUS.getNo(),
                        MessageSourceEnum.MESSAGE_BUS.getCode());
            }

            if (localCLusterProperties.isJanusEnabled()) {
                MessageSourceMap.put(MessageSourceEnum.JANUS.getNo(), MessageSourceEnum.JANUS.getCode());
            }

            if (localCLusterProperties.isJanusStandaloneEnabled()) {
                MessageSourceMap.put(MessageSourceEnum.STANDALONE_JANUS.getNo(),
                        MessageSourceEnum.STANDALONE_JANUS.getCode());
            }

            localCLusterProperties.setJanusStandaloneAssit(this);
        } catch (Exception e) {
            log.error("LocalCLusterProperties load failed ,error : {}", e.getMessage(), e);
            throw new IllegalStateException("LocalCLusterProperties load failed", e);
        }

        // 搜集本地配置
        Map<String, LinkedHashMap<String, String>> retlist = findAllPropsCollect();
        // 合并所有普通配置
        LinkedHashMap<String, String> allMap = new LinkedHashMap<>();

        // Each source name is assigned to the first SpringConf constant whose key prefix it starts
        // with; sources matching none are merged into allMap at once.
        for (String ele : retlist.keySet()) {
            SpringConf springConfTemp = null;
            for (SpringConf springConf : SpringConf.values()) {
                if (ele.startsWith(springConf.getKeyPre())) {
                    springConfTemp = springConf;
                    break;
                }
            }
            if (springConfTemp != null) {
                // The props map lives on the enum constant, so entries added here persist across
                // calls to findAllProps.
                springConfTemp.getProps().put(ele, retlist.get(ele));
            } else {
                LinkedHashMap<String, String> tempmap = retlist.get(ele);
                allMap.putAll(tempmap);
            }
        }
        // Prefix-matched sources are merged after the unmatched ones, so their values overwrite
        // those for the same key; among them, constants later in sortDesc order win.
        for (SpringConf springConf : SpringConf.sortDesc()) {
            for (Entry<String, LinkedHashMap<String, String>> entry : springConf.getProps().entrySet()) {
                LinkedHashMap<String, String> value = entry.getValue();
                allMap.putAll(value);
            }
        }

        Map<String, List<String>> eventTypeChannelSends = new HashMap<>();
        Map<String, String> sqsEventTypeQueueSendMapping = new HashMap<>();
        List<EventTypeAndListenerDto> eventTypeAndListenerDtos = new ArrayList<>();
        Set<String> sqsReceiveQueues = new HashSet<>();

        // Every merged entry is offered to all four builders, and each builder ignores keys
        // outside its own prefix or key.
        for (Entry<String, String> entry : allMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            buildEventTypeChannelConfigs(eventTypeChannelSends, key, value, eventTypeChannelSendKey);
            buildEventTypeQueueMapping(sqsEventTypeQueueSendMapping, key, value, sqsEventTypeQueueSendMappingKey);
            buildEventTypeAndListenermapping(eventTypeAndListenerDtos, key, value,
                    sqsEventTypeAndListenermappingKey);
            buildSqsReceiveQueues(sqsReceiveQueues, key, value, sqsReceiveQueuesKey);
        }

        LocalCLusterProperties.getInstance().setEventTypeChannelSends(eventTypeChannelSends);
        LocalCLusterProperties.getInstance().setSqsEventTypeQueueSendMapping(sqsEventTypeQueueSendMapping);
        LocalCLusterProperties.getInstance().setSqsReceiveQueues(sqsReceiveQueues);
        // The listener list goes through sortAndSetEventTypeAndListeners instead of a plain
        // setter, unlike the other three results.
        LocalCLusterProperties.sortAndSetEventTypeAndListeners(eventTypeAndListenerDtos);

        log.info("LocalCLusterProperties: {}",
                JacksonUtil.getInstance().toJson(LocalCLusterProperties.getInstance()));

        // 最终结果返回
        return allMap;
    }

    /**
     * Blank values and the bare prefix key are skipped; for a key ending in ".orderCreated" with
     * value " q1 ", the entry becomes orderCreated to rebuildQueueName("q1"). replace removes
     * every occurrence of the prefix, not only the leading one.
     */
    private void buildEventTypeQueueMapping(Map<String, String> eventTypeQueueMapping, String key, String value,
            String eventTypeQueueMappingKey) {
        if (value == null || value.trim().equals("")) {

        } else {
            if (key.startsWith(eventTypeQueueMappingKey) && !key.equals(eventTypeQueueMappingKey)) {
                String eventTypeName = key.replace(eventTypeQueueMappingKey, "");
                String queueName = rebuildQueueName(value.trim());
                eventTypeQueueMapping.put(eventTypeName, queueName);
            }
        }
    }

    /**
     * A name starting with any of PropertiesConstants.ENV_PREFIX is returned unchanged; otherwise
     * a non-blank SQS prefix is prepended, so prefix "p_" turns "orders" into "p_orders".
     */
    public String rebuildQueueName(String queueName) {
        boolean hasEnv = false;
        for (String envPrefix : PropertiesConstants.ENV_PREFIX) {
            if (queueName.startsWith(envPrefix)) {
                hasEnv = true;
                break;
            }
        }
        String sqsPrefix = getSqsPrefix();
        if (!hasEnv && StringUtils.isNotBlank(sqsPrefix)) {
            queueName = sqsPrefix + queueName;
        }
        return queueName;

    }

    private String getSqsPrefix() {
        // Conf is asked first; the Environment is consulted only when Conf gives a blank value,
        // defaulting to an empty string, which means no prefix is added.
        String sqsPrefix = Conf.get("xplat.aws.sqs.receiver.queueName.prefix");
        if (StringUtils.isBlank(sqsPrefix)) {
            sqsPrefix = environment.getProperty("xplat.aws.sqs.receiver.queueName.prefix", String.class, "");
        }
        return sqsPrefix;
    }

    /**
     * Produces one dto per non-blank key under the prefix, holding the event type (key minus
     * prefix) and the trimmed value as handler name; the map the caller iterates has unique keys,
     * so each event type appears at most once.
     */
    private void buildEventTypeAndListenermapping(List<EventTypeAndListenerDto> eventTypeAndListenerDtos,
            String key, String value, String sqsEventTypeAndListenermappingKey) {
        if (value == null || value.trim().equals("")) {

        } else {
            if (key.startsWith(sqsEventTypeAndListenermappingKey)
                    && !key.equals(sqsEventTypeAndListenermappingKey)) {
                String eventTypeName = key.replace(sqsEventTypeAndListenermappingKey, "");
                String listenerName = value.trim();
                EventTypeAndListenerDto dto = new EventTypeAndListenerDto();
                dto.setEventType(eventTypeName);
                dto.setHanlderName(listenerName);
                eventTypeAndListenerDtos.add(dto);
            }
        }
    }

    /**
     * Only the exact receive-queues key is used; items are trimmed, blank ones skipped, each is
     * passed through rebuildQueueName, and the Set drops duplicates, so "a, ,a,b" yields two
     * queues.
     */
    private void buildSqsReceiveQueues(Set<String> sqsReceiveQueues, String key, String value,
            String sqsReceiveQueueAndEventTypesKey) {
        if (value == null || value.trim().equals("")) {

        } else {
            if (key.equals(sqsReceiveQueueAndEventTypesKey)) {
                String[] values = value.split(",");
                if (values != null && values.length > 0) {
                    for (String temp : values) {
                        if (temp == null || temp.trim().equals("")) {

                        } else {
                            String queueName = temp.trim();
                            queueName = rebuildQueueName(queueName);
                            sqsReceiveQueues.add(queueName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each comma-separated token is trimmed and looked up in MessageSourceMap by source number;
     * tokens for unknown or disabled sources are dropped.
     */
    private void buildEventTypeChannelConfigs(Map<String, List<String>> eventTypeChannels, String key,
            String value, String eventTypeChannelKey) {
        if (value == null || value.trim().equals("")) {

        } else {
            if (key.startsWith(eventTypeChannelKey) && !key.equals(eventTypeChannelKey)) {
                String eventTypeName = key.replace(eventTypeChannelKey, "");
                // A HashSet removes repeated sources, so the list built from it has no defined
                // order.
                Set<String> channelSources = new HashSet<>();
                String[] values = value.split(",");
                if (values != null && values.length > 0) {
                    for (String temp : values) {
                        if (temp == null) {

                        } else {
                            String source = temp.trim();
                            String sourceVal = MessageSourceMap.get(source);
                            if (sourceVal != null) {
                                channelSources.add(sourceVal);
                            }
                        }
                    }
                }
                // An event type whose tokens all resolve to nothing is left out of the map
                // entirely rather than mapped to an empty list.
                if (channelSources.size() > 0) {
                    eventTypeChannels.put(eventTypeName, new ArrayList<String>(channelSources));
                }
            }
        }
    }

    /**
     * A trailing k or K multiplies by 1024 and m or M by 1048576, so "2M" gives 2097152; without a
     * unit the whole string is parsed, so "512" gives 512. The product is int arithmetic and wraps
     * for large inputs, and an empty string throws because substring gets index -1.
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

        Integer size = sub1 * unitMap.get(sub2);
        return size;
    }

    /**
     * Returns each enumerable source's properties keyed by source name in precedence order; values
     * go through String.valueOf, so a null becomes "null", and sources with no properties are
     * omitted.
     */
    public Map<String, LinkedHashMap<String, String>> findAllPropsCollect() {
        Map<String, LinkedHashMap<String, String>> result = new LinkedHashMap<>();

        for (Map.Entry<String, PropertySource<?>> entry : getPropertySources().entrySet()) {
            PropertySource<?> source = entry.getValue();
            String sourceName = entry.getKey();

            if (source instanceof EnumerablePropertySource) {
                EnumerablePropertySource<?> enumerable = (EnumerablePropertySource<?>) source;
                LinkedHashMap<String, String> properties = new LinkedHashMap<>();
                for (String name : enumerable.getPropertyNames()) {
                    properties.put(name, String.valueOf(enumerable.getProperty(name)));
                }

                if (properties != null && MapUtils.isNotEmpty(properties)) {
                    result.put(sourceName, properties);
                }

            }
        }

        return result;
    }

    /**
     * Falls back to a fresh StandardEnvironment, which holds only system properties and
     * environment variables, when the injected Environment is absent or not configurable.
     */
    private Map<String, PropertySource<?>> getPropertySources() {
        Map<String, PropertySource<?>> map = new LinkedHashMap<>();
        MutablePropertySources sources = null;
        if (this.environment != null && environment instanceof ConfigurableEnvironment) {
            sources = ((ConfigurableEnvironment) this.environment).getPropertySources();
        } else {
            sources = new StandardEnvironment().getPropertySources();
        }
        for (PropertySource<?> source : sources) {
            extract("", map, source);
        }
        return map;
    }

    /**
     * Composite sources are flattened recursively; a leaf is named with only its immediate
     * parent's name and a colon, because the outer root is not passed down.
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
