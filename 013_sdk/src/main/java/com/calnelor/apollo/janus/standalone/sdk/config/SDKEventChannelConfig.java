/*
 * Holds the Jackson-bound form of the SDK event channel settings: receive queues, per-event-type
 * send channels, a send mapping and per-event-type limit maps. Unknown JSON fields are ignored at
 * each level, and Lombok's @Data supplies accessors, equals and hashCode.
 */
package com.calnelor.apollo.janus.standalone.sdk.config;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class SDKEventChannelConfig {

    private List<ReceiveQueue> sqsReceiveQueues;
    private EventTypeChannelConfig eventTypeChannelConfig;
    private Map<String, String> sendmapping;
    private Map<String, Map> eventTypeLimitConfig;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class EventTypeChannelConfig {
        private Map<String, String> send;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    public static class ReceiveQueue {
        private String queuename;
        private int status;
        private String queuename2;
    }

}
