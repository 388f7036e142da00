/*
 * Holds one shared settings object for an event SDK. It decides which channels (SQS, a message
 * bus, Janus, standalone Janus) an event type may be sent on, using wildcard keys, and resolves
 * the SQS queue for an event type. It also keeps per event type and channel fusing flags and rate
 * limiters. Several getters first read a remote value through HttpConfig, clamp it, and fall back
 * to the field only when that value is blank. Callers reach the state through getInstance, and
 * limit() shares its RateLimiter map across threads.
 */
package com.calnelor.apollo.janus.standalone.sdk.config;

import com.google.common.util.concurrent.RateLimiter;
import com.calnelor.apollo.janus.standalone.sdk.beans.EventTypeAndListenerDto;
import com.calnelor.apollo.janus.standalone.sdk.enums.MessageSourceEnum;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.janus.config.core.config.HttpConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok skips any getter written by hand below, so those getters take the place of the generated
 * ones, while setters still write the plain fields.
 */
@Data
public class LocalCLusterProperties {
    private static final Logger log = LoggerFactory.getLogger(LocalCLusterProperties.class);

    /**
     * 数据文件夹位置
     */
    private String standalonePath;
    /**
     * 线程池大小
     */
    private int threadPoolSize;
    /**
     * 线程池等待时间
     */
    private int threadPoolWaitTime;
    /**
     * 缓存队列大小
     */
    private int queueSize;
    /**
     * 消息拒收大小阈值
     */
    private int messageRefuseSize;
    /**
     * 消息多大进行压缩
     */
    private int messageCompressSize;
    /**
     * 心跳间隔
     */
    private int heartBeatInterval;
    /**
     * 消息拉取间隔时间
     */
    private long fetchMessageInterval;

    private String logStorePath;

    /**
     * 是否启用SQS
     */
    private boolean sqsEnabled = false;

    /**
     * 是否启用MessageBus
     */
    private boolean messageBusEnabled = false;

    /**
     * Returned only when the remote "janus.sdk.handle-thread-num" value is blank.
     */
    private int listenerHandleThreadNum = 2;

    /**
     * 是否启用janus
     */
    private boolean janusEnabled = false;
    /**
     * 是否启用janusStandalone
     */
    private boolean janusStandaloneEnabled = false;
    /**
     * 事件类型发送渠道 key 为事件类型 value为渠道枚举的code
     */
    private Map<String, List<String>> eventTypeChannelSends;
    /**
     * 事件类型对应的 sqs 的 send sqs队列
     */
    private Map<String, String> sqsEventTypeQueueSendMapping;
    /**
     * sqs配置 receive queues
     */
    private Set<String> sqsReceiveQueues = new HashSet<>();

    private Set<String> sqsReceiveQueuesRemoved = new HashSet<>();
    /**
     * 事件类型对应的监听器对象
     */
    private List<EventTypeAndListenerDto> eventTypeAndListeners;

    /**
     * 读取配置路径
     */
    private String janusUrl;
    /**
     * 认证key
     */
    private String janusAuthentication;

    /**
     * 拉取配置地址
     */
    private String janusPullConfigAction;
    /**
     * Created eagerly and the constructor is private, so getInstance hands every caller this same
     * object.
     */
    private static volatile LocalCLusterProperties localCLusterProperties = new LocalCLusterProperties();

    private LocalCLusterProperties() {

    }
    /**
     * Scans every key and returns true at the first key that matches eventType and whose channel
     * list contains source; it returns false if no such key exists or the map is empty. A key
     * matches when it equals the trimmed event type, is "*", or ends in "*" and its prefix starts
     * the untrimmed event type. For example, key "order.*" with ["SQS"] matches "order.created"
     * for the SQS code. eventType must be non-null.
     */
    private boolean commonPredict(String eventType, Map<String, List<String>> eventTypeChannels,
        String source) {
        if (MapUtils.isEmpty(eventTypeChannels)) {
            return false;
        }

        for (Map.Entry<String, List<String>> entry : eventTypeChannels.entrySet()) {
            String eventTypePath = entry.getKey();
            List<String> sources = entry.getValue();
            boolean keyMatch = false;
            if (eventTypePath.equals(eventType.trim())) {
                keyMatch = true;
            } else if (eventTypePath.equals("*")) {
                keyMatch = true;
            } else if (eventTypePath.endsWith("*")) {
                // Drops the trailing star, so "ord*" becomes the prefix "ord".
                String key1 = eventTypePath.substring(0, eventTypePath.length() - 1);
                if (eventType.startsWith(key1)) {
                    keyMatch = true;

                }
            }
            if (keyMatch) {
                if (CollectionUtils.isNotEmpty(sources)) {
                    if (sources.contains(source)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean canSendToSqs(String eventType) {
        if (!sqsEnabled) {
            return false;
        }
        //只有一个配置时候不去判断eventType
        if (!hasMultiConfig()) {
            return true;
        }
        return commonPredict(eventType, eventTypeChannelSends, MessageSourceEnum.SQS.getCode());

    }

    public boolean canSendToMessageBus(String eventType) {
        if (!messageBusEnabled) {
            return false;
        }
        //只有一个配置时候不去判断eventType
        if (!hasMultiConfig()) {
            return true;
        }
        return commonPredict(eventType, eventTypeChannelSends, MessageSourceEnum.MESSAGE_BUS.getCode());

    }

    public boolean canSendToStandaloneJanus(String eventType) {
        if (!janusStandaloneEnabled) {
            return false;
        }
        //只有一个配置时候不去判断eventType
        if (!hasMultiConfig()) {
            return true;
        }
        return commonPredict(eventType, eventTypeChannelSends, MessageSourceEnum.STANDALONE_JANUS.getCode());

    }

    public boolean canSendToJanus(String eventType) {
        if (!janusEnabled) {
            return false;
        }
        //只有一个配置时候不去判断eventType
        if (!hasMultiConfig()) {
            return true;
        }
        return commonPredict(eventType, eventTypeChannelSends, MessageSourceEnum.JANUS.getCode());

    }

    /**
     * Tries an exact mapping first, then the wildcard keys. If no mapping is found and
     * janusStandaloneAssit is null, the result is null (from the map lookup), or "" when the map
     * itself is null.
     */
    public String getQueueName(String eventTypeName) {
        String queueName = "";
        if (sqsEventTypeQueueSendMapping != null) {
            queueName = sqsEventTypeQueueSendMapping.get(eventTypeName);
        }

        if (StringUtils.isBlank(queueName) && sqsEventTypeQueueSendMapping != null) {
           List<String> candidateEventTypes = new ArrayList<>(sqsEventTypeQueueSendMapping.keySet());
           // Only non-blank keys ending in "*" are candidates, so a key like "a*b" is never used
           // for prefix matching.
           candidateEventTypes = candidateEventTypes.stream().filter(o -> StringUtils.isNotBlank(o) && o.endsWith("*"))
               .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(candidateEventTypes)) {
              // Orders keys by the position of their first "*", highest first, so longer prefixes
              // are tried first. Given "a.b.*" (index 4) and "a.*" (index 2), "a.b.c" resolves
              // through "a.b.*". Keys with equal positions keep the map's iteration order because
              // the sort is stable.
              Collections.sort(candidateEventTypes, (o1, o2) -> {
                    int index1 = o1.indexOf("*");
                    int index2 = o2.indexOf("*");
                    if (index1 < index2) {
                        return 1;
                    } else if (index1 > index2) {
                        return -1;
                    }

                    return 0;
                });

              //then compare prefix
                for (String candidateEventType : candidateEventTypes) {
                    String prefixkey = candidateEventType.substring(0, candidateEventType.length() - 1);
                    if (eventTypeName.startsWith(prefixkey)) {
                        queueName = sqsEventTypeQueueSendMapping.get(candidateEventType);
                        break;
                    }
                }

            }

        }
        // When no queue was found, the event type itself is passed to rebuildQueueName, and the
        // result then goes through rebuildQueueName a second time; a found queue goes through it
        // once.
        if (janusStandaloneAssit != null) {
            if (StringUtils.isBlank(queueName)) {
                queueName = janusStandaloneAssit.rebuildQueueName(eventTypeName);
            }
            queueName = janusStandaloneAssit.rebuildQueueName(queueName);
        }
        return queueName;
    }

    public static LocalCLusterProperties getInstance() {
        return localCLusterProperties;
    }

    /**
     * True when at least one of the four channel flags is set.
     */
    public boolean hasConfig() {
        if (sqsEnabled) {
            return true;
        }
        if (messageBusEnabled) {
            return true;
        }
        if (janusEnabled) {
            return true;
        }
        if (janusStandaloneEnabled) {
            return true;
        }

        return false;
    }

    /**
     * Counts the enabled channels; only with two or more do the canSendTo methods consult the
     * per-event-type channel map.
     */
    public boolean hasMultiConfig() {
        int i = 0;
        if (sqsEnabled) {
            i++;

        }
        if (messageBusEnabled) {
            i++;
        }
        if (janusEnabled) {
            i++;
        }
        if (janusStandaloneEnabled) {
            i++;
        }
        return i > 1;
    }


    public Set<String> getSqsReceiveQueues() {
        return sqsReceiveQueues;
    }

    /**
     * Sorts the given list in place, then stores that same list on the singleton; a null or empty
     * list is stored unsorted. An event type without "*" counts as index 10000, so exact types
     * come first, followed by wildcards with later stars. For example, "order.paid", "order.*",
     * "*" sort in that order. Entries with the same event type are ordered by handler name, and
     * equal star positions are ordered by the event type string.
     */
    public static void sortAndSetEventTypeAndListeners(List<EventTypeAndListenerDto> eventTypeAndListenerDtos) {
        if (CollectionUtils.isNotEmpty(eventTypeAndListenerDtos)) {
            Collections.sort(eventTypeAndListenerDtos, (o1, o2) -> {
                int index1 = o1.getEventType().indexOf("*");
                int index2 = o2.getEventType().indexOf("*");
                if (index1 == -1) {
                    index1 = 10000;
                }
                if (index2 == -1) {
                    index2 = 10000;
                }
                if (o1.getEventType().equals(o2.getEventType())) {
                    return o1.getHanlderName().compareTo(o2.getHanlderName());
                }
                if (index1 < index2) {
                    return 1;
                } else if (index1 > index2) {
                    return -1;

                }
                return o1.getEventType().compareTo(o2.getEventType());
            });
        }
        getInstance().setEventTypeAndListeners(eventTypeAndListenerDtos);
    }



    /**
     * Nested raw maps, eventType -> channel -> settings, where the settings map may carry "fusing"
     * (Boolean) and "qps" (String or Integer). Null until it is set.
     */
    private Map<String, Map> eventTypeLimitConfig = null;

    private JanusStandaloneAssit janusStandaloneAssit;


    /**
     * Returns the configured "fusing" flag, or false when any level of the config is missing. A
     * value of the wrong type raises a ClassCastException, which is logged and also yields false.
     */
    public Boolean isfusing(String eventType,String channel){
        Boolean isfusing = false;
        try{
            if(eventTypeLimitConfig!=null&&eventTypeLimitConfig.get(eventType)!=null){
                Map<String,Map> eventTypeLimit = eventTypeLimitConfig.get(eventType);
                if(eventTypeLimit!=null && eventTypeLimit.get(channel)!=null){
                    Map<String,Object> limit = eventTypeLimit.get(channel);
                    if(limit!=null && limit.get("fusing")!=null){
                        isfusing = (Boolean)limit.get("fusing");
                    }
                }
            }
        }catch (Exception e){
            log.error(ErrorUtil.getStackMsg(e));
            isfusing = false;
        }
        return isfusing;
    }

    public void limit(String eventType,String channel){
        String key = eventType + "@@@" +channel;
        RateLimiter rateLimiter = rateLimiterMap.get(key);
        Integer qps = 50;
        try{
            if(eventTypeLimitConfig!=null&&eventTypeLimitConfig.get(eventType)!=null){
                Map<String,Map> eventTypeLimit = eventTypeLimitConfig.get(eventType);
                if(eventTypeLimit!=null && eventTypeLimit.get(channel)!=null){
                    Map<String,Object> limit = eventTypeLimit.get(channel);
                    if(limit!=null && limit.get("qps")!=null){
                        Object obj = limit.get("qps");
                        if(obj instanceof String){
                            String v = (String)obj;
                            qps = Integer.valueOf(v);
                        }else{
                            qps = (Integer) limit.get("qps");
                        }

                    }
                }
            }

        }catch (Exception e){

            log.error(ErrorUtil.getStackMsg(e));
            qps = 50;
        }

        if(qps>200){
            qps = 200;
        }

        // The limiter is built only on the first call for a key, so later qps changes in the
        // config do not alter an existing limiter.
        if(rateLimiter==null){
            rateLimiter = RateLimiter.create(qps);
            rateLimiterMap.put(key,rateLimiter);
        }

        // Re-reading the map makes the caller use whichever limiter is currently stored for the
        // key.
        rateLimiter = rateLimiterMap.get(key);
        while (true){
            boolean acquire = rateLimiter.tryAcquire();
            if(acquire){
                break;
            }else{
                try {
                    // Integer division gives the back-off between tryAcquire attempts: qps 50
                    // gives 20 ms, and the cap of 200 gives 5 ms.
                    Integer sleepTimes = 1000/qps;
                    TimeUnit.MILLISECONDS.sleep(sleepTimes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Keyed by eventType + "@@@" + channel; entries are added by limit() and never removed.
     */
    private volatile Map<String,RateLimiter> rateLimiterMap = new ConcurrentHashMap<>();

    public int getListenerHandleThreadNum() {
        // The remote value is cast to String and parsed, so a non-numeric value throws
        // NumberFormatException; the same applies to the getters below.
        String configValue = (String)HttpConfig.getConfig("janus.sdk.handle-thread-num");
        if (StringUtils.isNotBlank(configValue)) {
            return Integer.valueOf(configValue);
        }
        return listenerHandleThreadNum;
    }

    public long getFetchMessageInterval() {

        String configValue = (String)HttpConfig.getConfig("janus.sdk.fetch-message-interval");
        if (StringUtils.isNotBlank(configValue)) {
            return Long.valueOf(configValue);
        }
        return fetchMessageInterval;
    }

    /**
     * A remote value outside 10..60 is replaced by 60, while the field fallback is returned
     * unchecked.
     */
    public Integer getHeartBeatInterval() {

        String configValue = (String)HttpConfig.getConfig("janus.sdk.heart-beat-interval");
        if (StringUtils.isNotBlank(configValue)) {
            Integer configInt = Integer.valueOf(configValue);
            if (configInt < 10 || configInt > 60) {
                configInt = 60;
            }
            return configInt;
        }
        return heartBeatInterval;
    }

    /**
     * A remote value is capped at half the available processors, with a minimum of 1: on 8 cores,
     * a config of 10 gives min(4, 10) = 4. Smaller values pass through unchanged.
     */
    public Integer getThreadPoolSize() {

        String configValue = (String)HttpConfig.getConfig("janus.sdk.thread-pool.size");
        if (StringUtils.isNotBlank(configValue)) {
            int processors = Runtime.getRuntime().availableProcessors();
            processors = processors/2 < 1 ? 1 : processors/2;
            Integer threadPoolSizeTmp = Integer.valueOf(configValue);
            threadPoolSizeTmp = Math.min(processors, threadPoolSizeTmp);
            return threadPoolSizeTmp;
        }
        return threadPoolSize;
    }

    /**
     * A remote value outside 2..30 becomes 10, and the field is returned as is otherwise.
     */
    public Integer getThreadPoolWaitTime() {

        String configValue = (String)HttpConfig.getConfig("janus.sdk.thread-pool.wait-time");
        if (StringUtils.isNotBlank(configValue)) {
            int tmpConfigValue = Integer.valueOf(configValue);
            if (tmpConfigValue < 2 || tmpConfigValue > 30) {
                tmpConfigValue = 10;
            }
            return tmpConfigValue;
        }
        return threadPoolWaitTime;
    }

    /**
     * The blank check also keeps the empty string away from convert, whose substring(length - 1)
     * would fail on it.
     */
    public int getMessageRefuseSize() {

        String configValue = (String)HttpConfig.getConfig("janus.sdk.message.refuse-size");
        if (StringUtils.isNotBlank(configValue)) {
            Integer tmpValue = convert(configValue);

            return tmpValue;
        }
        return messageRefuseSize;
    }

    /**
     * 将带 k/m 单位的大小换算为字节数
     */
    private Integer convert(String s) {
        // Only a single trailing k/K or m/M is read as a unit: "512k" gives 524288, "2m" gives
        // 2097152, and "1000" is parsed as plain bytes.
        Map<String, Integer> unitMap = new HashMap<>();
        unitMap.put("k", 1024);
        unitMap.put("K", 1024);
        unitMap.put("m", 1024 * 1024);
        unitMap.put("M", 1024 * 1024);

        if (!unitMap.containsKey(s.substring(s.length() - 1))) {
            return Integer.valueOf(s);
        }
        Integer sub1 = Integer.valueOf(s.substring(0, s.length() - 1));
        String  sub2 = s.substring(s.length() - 1);
        // The product uses int arithmetic, so "2048m" (2^31) wraps to Integer.MIN_VALUE.
        Integer size = sub1 * unitMap.get(sub2);
        return size;
    }
}
