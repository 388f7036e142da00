package com.calnelor.apollo.client.base.transport.feedback;

import java.util.Map;

public interface IMsgProxy {

    Map<String,String> enter(AbstractPrototype ap);

}
