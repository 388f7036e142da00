/*
 * Sends each SQS message to the event listeners found for its eventType header. Messages with no
 * headers, no eventType or no matching handler return true and are treated as consumed without
 * processing. Each handler runs through handlerOne on its own copy of the headers, tagged with the
 * queue name. With several handlers, the message succeeds only if every handler reports success.
 * Any thrown exception or error gives false.
 */
package com.calnelor.apollo.janus.standalone.sdk.message.sqs;

import com.calnelor.apollo.janus.standalone.sdk.message.AbsGlobalMessageEventWithResultListener;
import com.calnelor.apollo.janus.standalone.sdk.message.IGlobalMessageEventListener;
import com.calnelor.apollo.janus.standalone.sdk.message.MessageEventInitListener;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.framework.event.AckTuple;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSQSListener extends BaseSQSListener {

    private static final Logger log = LoggerFactory.getLogger(DefaultSQSListener.class);

    /**
     * Used in every log line and copied into each handler's headers as sourceSqsQueue.
     */
    private String queueName;


    public DefaultSQSListener(String queueName) {
        this.queueName = queueName;
    }


    @Override
    public boolean onMessage(String messageId, Map headers, String messageBody) {
        // Assigned only in the catch blocks, because every path that does not throw returns
        // earlier.
        AckTuple<Boolean, String> ackTuple = null;
        try {
            log.debug("queueName[{}]  messageId {},  headers {},  messageBody {}", queueName, messageId, JacksonUtil.getInstance().toJson(headers), messageBody);

            if (headers == null) {
                //比如接收到mq消息为 “hello world ”直接消费掉
                log.warn("queueName[{}]  properties is null ,messageId {},  headers {},  messageBody {}", queueName, messageId, JacksonUtil.getInstance().toJson(headers), messageBody);
                return true;
            }
            if (headers.get("eventType") == null) {
                log.warn("queueName[{}]  properties  eventType is null ,messageId {} ,headers {},  messageBody {}", queueName, messageId, JacksonUtil.getInstance().toJson(headers), messageBody);
                return true;
            }


            // An eventType value that is not a String makes this cast throw ClassCastException,
            // which the catch below turns into a false result.
            String eventType = (String) headers.get("eventType");
            // Trimming first means an eventType made only of spaces is treated like a missing one.
            eventType = eventType.trim();
            if (StringUtils.isBlank(eventType)) {
                //比如接收到mq消息为 “hello world ”直接消费掉
                log.warn("queueName[{}]  properties  eventType is null ,messageId {},headers {},  messageBody {}", queueName, messageId, JacksonUtil.getInstance().toJson(headers), messageBody);
                return true;
            }

            // Stays null when the header is absent and is passed to the lookup as is.
            String janus_userId = (String) headers.get("janus_userId");


            // The lookup is keyed by event type, the fixed channel name "sqs" and the user id.
            Set<IGlobalMessageEventListener> handlers = MessageEventInitListener.findHandler(eventType, "sqs", janus_userId);
            if (handlers == null || handlers.size() == 0) {
                log.warn("queueName[{}] no IGlobalMessageEventListener handler  ,messageId {},eventType {},  headers {},  messageBody {}", queueName, messageId, eventType, JacksonUtil.getInstance().toJson(headers), messageBody);
                return true;
            } else if (handlers.size() == 1) {

                // A single handler's status is returned directly, without the per-handler summary
                // log.
                return handlerOne(messageId, headers, messageBody, handlers.iterator().next()).status;
            } else {

                // Every handler runs even after one fails. For example, statuses true, false, true
                // give a final result of false.
                boolean finalResult = true;
                Map<String, AckTuple<Boolean, String>> map = new HashMap<>();
                for (IGlobalMessageEventListener handler : handlers) {

                    final AckTuple<Boolean, String> ackTemp = handlerOne(messageId, headers, messageBody, handler);


                    String classFullName = handler.getClass().getName();
                    // Keeps the simple class name, so "a.b.FooHandler" becomes "FooHandler". Two
                    // handlers with the same simple name share one map key, and the later result
                    // replaces the earlier one.
                    String shortName = classFullName.substring(classFullName.lastIndexOf(".") + 1, classFullName.length());

                    map.put(shortName, ackTemp);

                    if (!ackTemp.status) {
                        finalResult = false;
                    }
                }

                // Logs the per-handler results as JSON keyed by handler short name.
                log.info(JacksonUtil.getInstance().toJson(map));

                return finalResult;

            }
        } catch (Exception e) {
            log.error(" {} {}", messageId, ErrorUtil.getStackMsg(e));
            ackTuple = new AckTuple<>(false, ErrorUtil.getStackMsg(e));
        } catch (Error error) {
            log.error(" {} {}", messageId, ErrorUtil.getStackMsg(error));
            ackTuple = new AckTuple<>(false, ErrorUtil.getStackMsg(error));
        }
        return ackTuple.getStatus();
    }

    private AckTuple<Boolean, String> handlerOne(String messageId, Map h, String messageBody, IGlobalMessageEventListener handler) {
        AckTuple<Boolean, String> ackTuple = null;
        try {
            // Each handler gets a fresh shallow copy, so adding sourceSqsQueue or any handler
            // change to the map does not reach the caller's headers or other handlers. The caller
            // has already rejected null headers.
            Map headers = new HashMap();
            headers.putAll(h);
            headers.put("sourceSqsQueue", queueName);


            if (handler instanceof AbsGlobalMessageEventWithResultListener) {
                AbsGlobalMessageEventWithResultListener absMessageListener = (AbsGlobalMessageEventWithResultListener) handler;
                // Converts the SDK's own AckTuple returned by result-aware listeners into the
                // framework AckTuple, keeping status and message.
                com.calnelor.apollo.janus.standalone.sdk.message.AckTuple<Boolean, String> ackTuple1 = absMessageListener.onMessageWithResult(messageId, headers, messageBody, "sqs");
                ackTuple = new AckTuple<>(ackTuple1.getStatus(), ackTuple1.getMessage());
            } else {
                boolean flag = handler.onMessage(messageId, headers, messageBody, "sqs");
                // Plain listeners return only a boolean, so a fixed success or failure message is
                // filled in.
                String message = flag ? "处理成功" : "处理失败";
                ackTuple = new AckTuple<>(flag, message);
            }

        } catch (Exception ex) {
            log.error("msgId:{}处理异常,{}", messageId, ErrorUtil.getStackMsg(ex));
            ackTuple = new AckTuple<>(false, ErrorUtil.getStackMsg(ex));
        } catch (Error error) {
            log.error("msgId:{}处理异常,{}", messageId, ErrorUtil.getStackMsg(error));
            ackTuple = new AckTuple<>(false, ErrorUtil.getStackMsg(error));
        }


        if (null == ackTuple) {

            log.error("{} 缺失有效回执，请补充回执内容！！！", messageId);
            ackTuple = new AckTuple<>(false, "缺失有效回执，请补充回执内容");

        }

        return ackTuple;
    }
}
