/*
 * Acknowledgement record for one consumed message; Lombok supplies accessors, equals and toString,
 * and unknown JSON fields are skipped on deserialization.
 */
package com.calnelor.apollo.janus.standalone.sdk.message.messageBus.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.io.Serializable;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageAck implements Serializable {

    private String receiptHandle;
    private String mqType;
    private String mqClusterCode;
    private String topicName;
    private String subAppKey;
    private String pubAppKey;
    private String pubCode;
    private Long messageId;
    private String thirdPartyId;
    private boolean status = true;
    private String message;

    /**
     * Joins the two with no separator, e.g. topic "t1" and key "app" give "t1app"; a null part
     * appears as the text "null".
     */
    public String getConsumerKey() {
        return topicName + subAppKey;
    }

}
