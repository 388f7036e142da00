package com.calnelor.apollo.janus.standalone.sdk.message.messageBus.response;

import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.core.MbResponse;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PubResponse extends MbResponse {

    private Long messageId;
}
