/*
 * Carries one acknowledgement generically: source selects how it is sent, and ackBody holds the
 * payload, a receipt handle string for message-bus acks.
 */
package com.calnelor.apollo.janus.standalone.sdk.beans;

import com.calnelor.apollo.janus.standalone.sdk.enums.MessageSourceEnum;
import lombok.Data;

@Data
public class AckBaseDTO<T> {

    private String requestName;
    private String userId;
    private Long ackTime;
    private String sourceMsgId;
    private MessageSourceEnum source;
    //ack请求对象
    private T ackBody;

    public AckBaseDTO() {
    }

    /**
     * Leaves requestName, userId, ackTime and sourceMsgId null.
     */
    public AckBaseDTO(MessageSourceEnum source, T ackBody) {
        this.source = source;
        this.ackBody = ackBody;
    }

}
