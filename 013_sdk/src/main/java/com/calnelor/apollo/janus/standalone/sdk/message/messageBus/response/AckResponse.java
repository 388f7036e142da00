package com.calnelor.apollo.janus.standalone.sdk.message.messageBus.response;

import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.core.MbResponse;

public class AckResponse extends MbResponse {
}
