/*
 * Keeps a static registry from request names to message handlers so that incoming messages can be
 * routed by name. When Spring hands a subclass bean the application context, setApplicationContext
 * collects every bean marked with XReceiveMsgType and stores it under the annotation's value.
 * GlobalReceiveMsgHandle then calls getHandleBean with a message's request name and passes the
 * message to the handler's process method.
 */
package com.calnelor.apollo.client.listener.handle;

import com.calnelor.apollo.msg.SealedMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public abstract class BaseReceiveMsgServiceHandle implements ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(BaseReceiveMsgServiceHandle.class);

    /**
     * This map is shared by all subclasses. With several handler beans, each one reruns the scan
     * and puts the same entries again. Two handlers with the same value leave only the one stored
     * last.
     */
    private static Map<String, BaseReceiveMsgServiceHandle> RECEIVE_MSG_HANDLE_MAP = new HashMap<>();

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        Map<String, Object> receiveMsgTypeMap = applicationContext.getBeansWithAnnotation(XReceiveMsgType.class);
        for (Object item : receiveMsgTypeMap.values()) {
            try {
                // The annotation is read from the bean's runtime class, which is found because
                // XReceiveMsgType is @Inherited. A bean that lacks it, or is not a
                // BaseReceiveMsgServiceHandle, throws here or at the cast; the exception is logged
                // and that bean is skipped.
                XReceiveMsgType receiveMsgType = item.getClass().getAnnotation(XReceiveMsgType.class);
                String value = receiveMsgType.value();
                log.warn("init receiveMsgHandle , name={}, bean={}", value,receiveMsgType);
                RECEIVE_MSG_HANDLE_MAP.put(value, (BaseReceiveMsgServiceHandle) item);
            } catch (Exception e) {
                log.error("error={}",e);
            }
        }
    }

    public abstract void process(final SealedMessage message);

    /**
     * Returns null for a blank name, an empty registry or an unregistered name; callers must check
     * for null.
     */
    public static BaseReceiveMsgServiceHandle getHandleBean(String requestName) {
        if (StringUtils.isBlank(requestName) || RECEIVE_MSG_HANDLE_MAP.size() < 1) {
            return null;
        } else {
            return RECEIVE_MSG_HANDLE_MAP.get(requestName);
        }
    }
}
