/*
 * Base for listeners that answer with an AckTuple: subclasses implement onMessageWithResult, while
 * onMessage is fixed here.
 */
package com.calnelor.apollo.janus.standalone.sdk.message;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsGlobalMessageEventWithResultListener implements IGlobalMessageEventListener {

    private static final Logger log = LoggerFactory.getLogger(AbsGlobalMessageEventWithResultListener.class);

    /**
     * 不能修改 继承并实现 onMessageWithResult 方法.
     */
    @Override
    public boolean onMessage(String messageId,Map headers, String messageBody,String source) {
        // Only logs the four arguments and returns true; onMessageWithResult is not called here.
        log.info("messageId :{}, headers:{} ,messageBody: {},source:{} "
                ,messageId,headers, messageBody,source);
        return true;
    }

    public abstract AckTuple onMessageWithResult(String messageId,Map headers, String messageBody, String source);


}
