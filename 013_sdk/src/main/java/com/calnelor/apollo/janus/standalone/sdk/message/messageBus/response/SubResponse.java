package com.calnelor.apollo.janus.standalone.sdk.message.messageBus.response;

import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.ResponseMessage;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.core.MbResponse;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SubResponse extends MbResponse {

    private List<ResponseMessage> responseMessages;
}
