/*
 * Receives every sealed message event, since requestName is "*", and hands it to
 * MessageListenerHandler. The outcome is returned as an AckTuple pairing a success flag with a
 * Chinese status text. Each failure path, whether the handler is unavailable, refuses the message
 * or throws, turns the acknowledgement into false with its own text.
 */
package com.calnelor.apollo.janus.standalone.tcp;

import com.calnelor.apollo.janus.standalone.config.SpringContextUtil;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.handler.MessageListenerHandler;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.janus.framework.event.AckTuple;
import com.calnelor.janus.framework.event.ISealedMessageEventListener;
import com.calnelor.janus.framework.event.SealedMessageEvent;
import com.calnelor.janus.framework.event.SealedMessageEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@SealedMessageEventListener(requestName = "*")
public class CustomMessageListener implements ISealedMessageEventListener {
    private static final Logger log = LoggerFactory.getLogger(CustomMessageListener.class);
    @Autowired
    MessageListenerHandler messageListenerHandler;

    @Override
    public AckTuple<Boolean, String> onEvent(SealedMessageEvent sealedMessageEvent) {
        // Success is the default; each failure path below replaces this tuple.
        AckTuple<Boolean, String> ackTuple = new AckTuple<>(Boolean.TRUE, "处理成功");
        // If injection has not filled the field, the bean is looked up through SpringContextUtil.
        // A failed lookup is logged and leaves the field null, so the next event tries again.
        if (messageListenerHandler == null) {
            try {
                messageListenerHandler = SpringContextUtil.getBean(MessageListenerHandler.class);
            } catch (Exception e) {
                messageListenerHandler = null;
                log.error(ErrorUtils.getStackMsg(e));
            }
        }
        if (messageListenerHandler != null) {
            try {
                boolean flag = messageListenerHandler.add(sealedMessageEvent);
                // add returning false means the handler did not take the event, and it is
                // acknowledged as insufficient processing capacity.
                if (!flag) {
                    ackTuple = new AckTuple<>(Boolean.FALSE, "处理能力不足");
                }
            } catch (BusinessException e) {
                log.error(ErrorUtils.getStackMsg(e));
                // The BusinessException message becomes the acknowledgement text; any other
                // exception gets a generic text below.
                ackTuple = new AckTuple<>(Boolean.FALSE, e.getMessage());
            } catch (Exception e) {
                log.error(ErrorUtils.getStackMsg(e));
                ackTuple = new AckTuple<>(Boolean.FALSE, "处理消息出现异常");
            }
        } else {
            // With no handler at all, the event is refused with a text saying the platform is
            // still starting.
            ackTuple = new AckTuple<>(Boolean.FALSE, "属地集成平台正在启动！");
        }
        return ackTuple;
    }
}
