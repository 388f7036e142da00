/*
 * Receives sealed messages from the janus event framework, dispatches each one to the SDK
 * listeners registered for its request name and user, and returns a single acknowledgement.
 * onEvent looks the listeners up through MessageEventInitListener.findHandler. It passes each
 * listener to handlerOne, which flattens the message header into a map, calls the listener and
 * converts its result into the framework's AckTuple. With several listeners, the results are
 * merged into one status plus a JSON summary. Exceptions and Errors are caught at both levels, so
 * a failure becomes a false acknowledgement instead of propagating to the framework.
 */
package com.calnelor.apollo.janus.standalone.sdk.message.janus;

import com.calnelor.apollo.janus.standalone.sdk.message.AbsGlobalMessageEventWithResultListener;
import com.calnelor.apollo.janus.standalone.sdk.message.IGlobalMessageEventListener;
import com.calnelor.apollo.janus.standalone.sdk.message.MessageEventInitListener;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.framework.event.AckTuple;
import com.calnelor.janus.framework.event.ISealedMessageEventListener;
import com.calnelor.janus.framework.event.SealedMessageEvent;
import com.calnelor.janus.framework.event.SealedMessageEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SealedMessageEventListener(requestName = "*")
public class JanusMessageListener implements ISealedMessageEventListener {

    private final static Logger log = LoggerFactory.getLogger(JanusMessageListener.class);

    @Override
    public AckTuple<Boolean, String> onEvent(SealedMessageEvent sealedMessageEvent) {

        SealedMessage sealedMessage = sealedMessageEvent.getSealedMessage();
        String requestName = sealedMessage.getHeader().getRequestName();

        log.debug("SealedMessage  : {}", JacksonUtil.getInstance().toJson(sealedMessage));

        AckTuple<Boolean, String> ackTuple = null;
        try {

            Set<IGlobalMessageEventListener> handlers = MessageEventInitListener.findHandler(requestName, "janus", sealedMessage.getHeader().getUserId());

            // A message with no registered listener is still acknowledged with status true and a
            // fixed text, so it counts as processed rather than failed.
            if (handlers == null || handlers.size() == 0) {
                log.error("{} NO MessageEventListener！！！", requestName);
                ackTuple = new AckTuple<Boolean, String>(true, "无消息处理器");

            } else {

                // A single listener's acknowledgement is returned as is, without the JSON wrapping
                // used for several listeners.
                if (handlers.size() == 1) {
                    ackTuple = handlerOne(sealedMessage, handlers.iterator().next());

                } else {

                    // several handlers: collect each result by handler class name, fail if any failed
                    boolean finalResult = true;
                    Map<String, AckTuple<Boolean, String>> map = new HashMap<>();
                    for (IGlobalMessageEventListener handler : handlers) {

                        AckTuple<Boolean, String> ackTemp = handlerOne(sealedMessage, handler);

                        String classFullName = handler.getClass().getName();
                        // Keeps the simple class name, e.g. "com.x.FooListener" becomes
                        // "FooListener"; with no dot, lastIndexOf gives -1 and the whole name is
                        // kept. Two listeners with the same simple name share one map key, so the
                        // later result replaces the earlier one in the summary, though a failure
                        // still clears finalResult.
                        String shortName = classFullName.substring(classFullName.lastIndexOf(".") + 1, classFullName.length());
                        map.put(shortName, ackTemp);

                        if (!ackTemp.status)
                            finalResult = false;
                    }
                    // The status is true only if every listener succeeded, and the message is the
                    // JSON map of per-listener results.
                    ackTuple = new AckTuple<Boolean, String>(finalResult, JacksonUtil.getInstance().toJson(map));
                }
            }
        } catch (Exception e) {
            // Catches failures of the lookup or the merge itself, and returns the stack text as
            // the failure message.
            log.error(ErrorUtil.getStackMsg(e));
            ackTuple = new AckTuple<Boolean, String>(false, ErrorUtil.getStackMsg(e));
        } catch (Error e) {
            log.error(ErrorUtil.getStackMsg(e));
            ackTuple = new AckTuple<Boolean, String>(false, ErrorUtil.getStackMsg(e));
        }

        return ackTuple;

    }

    private AckTuple<Boolean, String> handlerOne(SealedMessage sealedMessage, IGlobalMessageEventListener handler) {

        AckTuple<Boolean, String> ackTuple = null;

        String msgId = sealedMessage.getHeader().getMsgId();
        try {

            // Builds the header passed to the listener from the fixed header fields. Entries from
            // getOthers are added afterwards, so an extra entry with the same key, such as
            // "userId", overwrites the fixed value.
            Map<String, Object> header = new HashMap<>();
            header.put("msgId", sealedMessage.getHeader().getMsgId());
            header.put("createTime", sealedMessage.getHeader().getCreateTime());
            header.put("userId", sealedMessage.getHeader().getUserId());
            header.put("requestName", sealedMessage.getHeader().getRequestName());
            header.put("payLoadId", sealedMessage.getHeader().getPayLoadId());

            header.putAll(sealedMessage.getHeader().getOthers());

            // Listeners that return their own result keep their status and message, copied from
            // the SDK AckTuple type into the framework one.
            if (handler instanceof AbsGlobalMessageEventWithResultListener) {
                AbsGlobalMessageEventWithResultListener absMessageListener = (AbsGlobalMessageEventWithResultListener) handler;
                // The cast to Object makes String.valueOf use its Object overload, so a null
                // payload object becomes the text "null".
                com.calnelor.apollo.janus.standalone.sdk.message.AckTuple<Boolean, String> ackTuple1 = absMessageListener.onMessageWithResult(
                        msgId,
                        header,
                        String.valueOf((Object) sealedMessage.getPayload().getObj()),
                        "janus");
                ackTuple = new AckTuple<Boolean, String>(ackTuple1.getStatus(), ackTuple1.getMessage());
            } else {

                boolean flag = handler.onMessage(
                        msgId,
                        header,
                        String.valueOf((Object) sealedMessage.getPayload().getObj()),
                        "janus");


                // A plain listener only reports a boolean, which is paired with a fixed success or
                // failure text.
                String message = flag ? "处理成功" : "处理失败";
                ackTuple = new AckTuple<Boolean, String>(flag, message);
            }
        } catch (Exception ex) {
            // Catching here means one failing listener yields a false result for itself only, and
            // the loop in onEvent goes on to the remaining listeners.
            log.error("msgId:{}处理异常,{}", msgId, ErrorUtil.getStackMsg(ex));
            ackTuple = new AckTuple<Boolean, String>(false, ErrorUtil.getStackMsg(ex));
        } catch (Error ex) {
            log.error("msgId:{}处理异常,{}", msgId, ErrorUtil.getStackMsg(ex));
            ackTuple = new AckTuple<Boolean, String>(false, ErrorUtil.getStackMsg(ex));
        }

        if (null == ackTuple) {
            log.error("{} 缺失有效回执，请补充回执内容！！！", msgId);
            ackTuple = new AckTuple<Boolean, String>(false, "缺失有效回执，请补充回执内容");

        }


        return ackTuple;

    }
}
