/*
 * Routes one received message to its handler. It drops input with no header or payload, rebuilds a
 * SealedMessage from the same header and payload, and resolves the handler by the header's request
 * name. The message is dispatched only when a handler exists and the payload object is non-null.
 */
package com.calnelor.apollo.client.listener.handle;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cglib.beans.BeanCopier;

public class GlobalReceiveMsgHandle {

    private static final Logger log = LoggerFactory.getLogger(GlobalReceiveMsgHandle.class);

    public static void onReceive(SealedMessage sealedMessage){
        log.warn("获取 netty data, data={}", JacksonUtil.getInstance().toJson(sealedMessage));
        if(sealedMessage == null || sealedMessage.getHeader() == null || sealedMessage.getPayload() == null){
            log.warn("receive netty data, but the parameter is empty.");
            return;
        }

        // These variables hold the very header and payload objects of the incoming message.
        SealedMessage.Header header     = sealedMessage.getHeader();
        SealedMessage.Payload payload   = sealedMessage.getPayload();

        // Any failure while copying properties is only printed, and dispatch carries on with the
        // same header and payload.
        try {
            BeanCopier.create(sealedMessage.getHeader().getClass(), header.getClass(), false).copy(sealedMessage.getHeader(), header, null);
            BeanCopier.create(sealedMessage.getPayload().getClass(), payload.getClass(), false).copy(sealedMessage.getPayload(), payload, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The handler receives this new wrapper, not the object passed in.
        SealedMessage sealedRecMessage = new SealedMessage(header, payload);

        String requestName = header.getRequestName();
        Object obj = sealedMessage.getPayload().getObj();
        BaseReceiveMsgServiceHandle baseReceiveMsgServiceHandle  = BaseReceiveMsgServiceHandle.getHandleBean(requestName);
        // A blank name, a missing handler or a null payload object all end silently after a
        // warning, so the caller cannot tell this from a successful dispatch.
        if(StringUtils.isBlank(requestName) || baseReceiveMsgServiceHandle == null || Objects.isNull(obj)){
            log.warn("receive [{}] netty data , but handle[{}] or data empty", requestName, baseReceiveMsgServiceHandle);
            return;
        }
        log.warn("获取 【{}】 netty data , handle service 【{}】", requestName, baseReceiveMsgServiceHandle);
        baseReceiveMsgServiceHandle.process(sealedRecMessage);
        return;
    }


}
