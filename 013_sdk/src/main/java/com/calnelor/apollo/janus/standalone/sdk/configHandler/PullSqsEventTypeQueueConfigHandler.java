/*
 * Applies the config value held under "sqs-eventType-queue-config". The JSON is read into
 * SDKEventChannelConfig, and each present section goes to its own parser in this order: send
 * mapping, event-type channels, receive queues, rate limits. Each parser writes its result into
 * the object returned by LocalCLusterProperties.getInstance(). The receive-queue parser then asks
 * messageEventInitListener to refresh its SQS handlers. A section that is absent or empty keeps
 * its earlier value, and an exception in one parser skips every section after it.
 */
package com.calnelor.apollo.janus.standalone.sdk.configHandler;

import com.calnelor.apollo.janus.standalone.sdk.beans.EventTypeAndListenerDto;
import com.calnelor.apollo.janus.standalone.sdk.config.JanusStandaloneAssit;
import com.calnelor.apollo.janus.standalone.sdk.config.LocalCLusterProperties;
import com.calnelor.apollo.janus.standalone.sdk.config.SDKEventChannelConfig;
import com.calnelor.apollo.janus.standalone.sdk.message.MessageEventInitListener;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.config.ConfigHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;

@Order(999)
public class PullSqsEventTypeQueueConfigHandler implements ConfigHandler {

    private static final Logger log = LoggerFactory.getLogger(PullSqsEventTypeQueueConfigHandler.class);

    /**
     * Used only after the receive queues change, to refresh the SQS handlers.
     */
    @Autowired
    MessageEventInitListener messageEventInitListener;

    /**
     * Supplies rebuildQueueName, which is applied to every queue name before it is stored.
     */
    @Autowired
    private JanusStandaloneAssit janusStandaloneAssit;

    @Override
    public String getConfigKey() {
        return "sqs-eventType-queue-config";
    }

    @Override
    public void doHandler(String sqsEventTypeQueueConfig) {
        // Blank or null values are ignored, so the last applied settings stay in force;
        // nullValueHandler below does nothing either.
        if (StringUtils.isNotBlank(sqsEventTypeQueueConfig)) {
            log.info("sqs-eventType-queue-config ,{}", sqsEventTypeQueueConfig);
            parseSqsEventTypeQueueConfig(sqsEventTypeQueueConfig);
        }
    }

    @Override
    public void nullValueHandler() {
    }

    private void parseSqsEventTypeQueueConfig(String sqsEventTypeQueueConfig) {
        try {
            // A parse failure goes to the catch below, so malformed JSON changes no stored
            // setting.
            SDKEventChannelConfig configMap = JacksonUtil.getInstance().fromJson(sqsEventTypeQueueConfig, SDKEventChannelConfig.class);
            if (MapUtils.isNotEmpty(configMap.getSendmapping())) {
                sendmappingParser(configMap.getSendmapping());
            }
            // Unlike the other sections, this one is passed on whenever it is present, even if its
            // send map is empty.
            if (configMap.getEventTypeChannelConfig() != null) {
                eventTypeChannelConfigParser(configMap.getEventTypeChannelConfig());
            }
            if (CollectionUtils.isNotEmpty(configMap.getSqsReceiveQueues())) {
                sqsReceiveQueuesParser(configMap.getSqsReceiveQueues());
            }
            if (MapUtils.isNotEmpty(configMap.getEventTypeLimitConfig())) {
                eventTypeLimitConfigParser(configMap.getEventTypeLimitConfig());
            }

        } catch (Exception e) {
            // Both Exception and Error are caught and logged, so a bad config never reaches the
            // caller; sections applied before the failure stay applied.
            log.error("parseSqsEventTypeQueueConfig error {}", ErrorUtil.getStackMsg(e));
        } catch (Error error) {
            log.error("parseSqsEventTypeQueueConfig error {}", ErrorUtil.getStackMsg(error));
        } finally {
            // Runs on success and failure alike, logging the resulting properties.
            log.info("LocalCLusterProperties: {}", JacksonUtil.getInstance().toJson(LocalCLusterProperties.getInstance()));
        }
    }

    /**
     * The raw map is cast without checks, so its values keep whatever shape the JSON had.
     */
    private void eventTypeLimitConfigParser(Map configMap) {
        Map<String, Map> eventTypeLimitConfig = (Map<String, Map>) configMap;
        LocalCLusterProperties.getInstance().setEventTypeLimitConfig(eventTypeLimitConfig);
        // A fresh empty rate limiter map replaces the old one, so nothing built for the previous
        // limits carries over.
        LocalCLusterProperties.getInstance().setRateLimiterMap(new ConcurrentHashMap<>());
    }


    /**
     * Builds a new map on each call and replaces the stored one wholesale, so event types dropped
     * from the config stop being mapped.
     */
    private void sendmappingParser(Map<String, String> sendMapping) {
        Map<String, String> sqsEventTypeQueueSendMapping = new HashMap<>();
        for (Map.Entry<String, String> entry : sendMapping.entrySet()) {
            String eventTypeName = entry.getKey();
            String queueName = entry.getValue();
            // Entries with a blank event type or a blank queue name are skipped.
            if (StringUtils.isBlank(eventTypeName) || StringUtils.isBlank(queueName)) {
                continue;
            }
            eventTypeName = eventTypeName.trim();
            // Example: " All " becomes "All" after trimming and is stored under "*".
            if (eventTypeName.equalsIgnoreCase("all")) {
                eventTypeName = "*";
            }
            queueName = janusStandaloneAssit.rebuildQueueName(queueName.trim());
            // Keys are trimmed, so " order" and "order" collide and the entry iterated last wins;
            // HashMap iteration order makes that choice unspecified.
            sqsEventTypeQueueSendMapping.put(eventTypeName.trim(), queueName.trim());
        }
        LocalCLusterProperties.getInstance().setSqsEventTypeQueueSendMapping(sqsEventTypeQueueSendMapping);
    }


    private void eventTypeChannelConfigParser(SDKEventChannelConfig.EventTypeChannelConfig eventTypeChannelConfig) {
        Map<String, String> send = eventTypeChannelConfig.getSend();
        // When the send map is empty, the stored channel sends are kept; otherwise they are
        // rebuilt from scratch and replaced.
        if (MapUtils.isNotEmpty(send)) {
            Map<String, List<String>> eventTypeChannelSends = new HashMap<>();
            for (Map.Entry<String, String> entry : send.entrySet()) {
                buildEventTypeChannelConfigs(eventTypeChannelSends, entry.getKey(), entry.getValue());
            }
            LocalCLusterProperties.getInstance().setEventTypeChannelSends(eventTypeChannelSends);
        }
    }

    private void eventTypeAndListenersParser(Map configMap) {
        List<Map> eventTypeAndListeners = (List<Map>) configMap.get("eventTypeAndListeners");
        if (eventTypeAndListeners == null || eventTypeAndListeners.size() <= 0) {
            return;
        }
        List<EventTypeAndListenerDto> eventTypeAndListenerDtos = new ArrayList<>();
        for (Map map : eventTypeAndListeners) {
            EventTypeAndListenerDto dto = new EventTypeAndListenerDto();
            if (map.get("eventType") == null) {
                continue;
            }
            String eventType = (String) map.get("eventType");
            if (eventType.trim().equals("")) {
                continue;
            }
            if (eventType.trim().equalsIgnoreCase("all")) {
                eventType = "*";
            }
            dto.setEventType(eventType.trim());
            if (map.get("hanlderName") == null) {
                continue;
            }
            String hanlderName = (String) map.get("hanlderName");
            if (hanlderName.trim().equals("")) {
                continue;
            }
            dto.setHanlderName(hanlderName.trim());
            if (map.get("sendUserIds") != null) {
                String sendUserIds = (String) map.get("sendUserIds");
                dto.setSendUserIds(sendUserIds.trim());
            }
            eventTypeAndListenerDtos.add(dto);
        }
        LocalCLusterProperties.sortAndSetEventTypeAndListeners(eventTypeAndListenerDtos);

    }


    /**
     * Merges the configured receive queues with the previous ones. Names with status "1" and every
     * queuename2 become active, and names with status "0" become removed. Any other status is
     * ignored for the primary name.
     */
    private void sqsReceiveQueuesParser(List<SDKEventChannelConfig.ReceiveQueue> sqsReceiveQueues) {
        Set<String> effective = new HashSet<>();
        Set<String> invalid = new HashSet<>();
        if (sqsReceiveQueues != null && sqsReceiveQueues.size() > 0) {
            for (SDKEventChannelConfig.ReceiveQueue map : sqsReceiveQueues) {
                if (StringUtils.isBlank(map.getQueuename())) {
                    continue;
                }
                String queuename = janusStandaloneAssit.rebuildQueueName(map.getQueuename().trim());
                // String.valueOf turns a null status into "null", which matches neither branch.
                String status = String.valueOf(map.getStatus());
                if (status.equals("1")) {
                    effective.add(queuename.trim());
                } else if (status.equals("0")) {
                    invalid.add(queuename.trim());
                }
                // queuename2 counts as active whatever the entry's status is.
                if (StringUtils.isNotBlank(map.getQueuename2())) {
                    String queuename2 = map.getQueuename2().trim();
                    if (StringUtils.isNotBlank(queuename2)) {
                        queuename2 = janusStandaloneAssit.rebuildQueueName(queuename2);
                        effective.add(queuename2);
                    }
                }
            }
        }
        Set<String> effectiveOld = new HashSet<>();
        Set<String> invalidOld = new HashSet<>();
        if (LocalCLusterProperties.getInstance().getSqsReceiveQueues() != null) {
            effectiveOld.addAll(LocalCLusterProperties.getInstance().getSqsReceiveQueues());
        }
        if (LocalCLusterProperties.getInstance().getSqsReceiveQueuesRemoved() != null) {
            invalidOld.addAll(LocalCLusterProperties.getInstance().getSqsReceiveQueuesRemoved());
        }
        Set<String> effectivefin = new HashSet<>();
        // Example: the old active set is {A}, and the config lists B with status 1 and A with
        // status 0. Active becomes {B}, and A goes to removed, both as an old active queue and as
        // a status 0 entry.
        if (effective.size() > 0) {
            effectivefin.addAll(effective);
            invalidOld.addAll(effectiveOld);
        } else {
            // With no active entries, the outcome depends on the removed ones. If some were marked
            // 0, the active set ends empty. If nothing was marked at all, the old active set is
            // kept.
            if (invalid.size() == 0) {
                effectivefin.addAll(effectiveOld);
            }
        }
        Set<String> invalidfin = new HashSet<>();
        invalidfin.addAll(invalidOld);
        invalidfin.addAll(invalid);
        // An active name never also appears in the removed set, so listing a removed queue again
        // with status 1 revives it.
        invalidfin.removeAll(effectivefin);
        LocalCLusterProperties.getInstance().setSqsReceiveQueues(effectivefin);
        // Both sets are stored before the handler refresh below, so the refresh runs with the new
        // sets in place.
        LocalCLusterProperties.getInstance().setSqsReceiveQueuesRemoved(invalidfin);
        //更新队列
        messageEventInitListener.refreshSqsHandler();
    }

    /**
     * Skips blank keys or values. Otherwise it splits the value on commas, trims each token, maps
     * it through JanusStandaloneAssit.MessageSourceMap and drops tokens with no entry.
     */
    private void buildEventTypeChannelConfigs(Map<String, List<String>> eventTypeChannels, String key, String value) {
        if (value == null || value.trim().equals("") || key == null || key.trim().equals("")) {
            return;
        }
        String eventTypeName = key.trim();
        Set<String> channelSources = new HashSet<>();
        // Example: "x, y ,x" yields the tokens "x", "y" and "x". After lookup the Set keeps each
        // distinct value once, and the list order follows HashSet iteration.
        String[] values = value.split(",");
        if (values != null && values.length > 0) {
            for (String temp : values) {
                if (temp != null) {
                    String source = temp.trim();
                    String sourceVal = JanusStandaloneAssit.MessageSourceMap.get(source);
                    if (sourceVal != null) {
                        channelSources.add(sourceVal);
                    }
                }
            }
        }
        // An event type whose tokens all miss the lookup is left out of the map entirely.
        if (channelSources.size() > 0) {
            eventTypeChannels.put(eventTypeName, new ArrayList<>(channelSources));
        }
    }
}
