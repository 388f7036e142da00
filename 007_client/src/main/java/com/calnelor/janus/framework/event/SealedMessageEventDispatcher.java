package com.calnelor.janus.framework.event;

import com.calnelor.apollo.client.netty.IMessageListener;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.utils.SealedMessageBuilder;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.monitor.JanusUploader;
import com.calnelor.janus.framework.cmd.IJanusCmdHandler;
import com.calnelor.janus.framework.cmd.JanusCmdAnnotation;
import com.calnelor.janus.framework.record.cache.SysCmdCache;
import com.calnelor.janus.framework.record.domain.AccessRecord;
import com.calnelor.janus.framework.record.domain.LocalClusterLogQuery;
import com.calnelor.janus.framework.record.portal.RecordRetryHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.env.Environment;

/**
 * 连接集成平台（tcp.server.ip/port，tcp.client.userId），把下发的消息（回执除外）分给 @SealedMessageEventListener 监听器并回执，
 * 把指令消息（requestName=janusCmd，others.sourceType）分给 @JanusCmdAnnotation 处理器
 */
public class SealedMessageEventDispatcher implements IMessageListener, ApplicationContextAware, SmartInitializingSingleton {

    private static final Logger log = LoggerFactory.getLogger(SealedMessageEventDispatcher.class);

    public static final String JANUS_CMD = "janusCmd";
    public static final String ADD_REQUEST_REPLAY_TASK = "addRequestReplayTask";
    public static final String LOCAL_CLUSTER_LOG_QUERY = "localClusterLogQuery";
    public static final String REQUEST_RECEIPT = "request_receipt";
    private static final String ALL = "*";

    private final Map<String, List<ISealedMessageEventListener>> listeners = new HashMap<>();
    private final Map<String, IJanusCmdHandler> cmdHandlers = new HashMap<>();
    private final Environment environment;
    private ApplicationContext applicationContext;

    public SealedMessageEventDispatcher(Environment environment) {
        this.environment = environment;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void afterSingletonsInstantiated() {
        for (ISealedMessageEventListener listener : applicationContext.getBeansOfType(ISealedMessageEventListener.class).values()) {
            SealedMessageEventListener annotation = AnnotationUtils.findAnnotation(listener.getClass(), SealedMessageEventListener.class);
            if (annotation != null) {
                listeners.computeIfAbsent(annotation.requestName(), k -> new ArrayList<>()).add(listener);
            }
        }
        for (IJanusCmdHandler handler : applicationContext.getBeansOfType(IJanusCmdHandler.class).values()) {
            JanusCmdAnnotation annotation = AnnotationUtils.findAnnotation(handler.getClass(), JanusCmdAnnotation.class);
            cmdHandlers.put(annotation == null ? handler.getSourceType() : annotation.sourceType(), handler);
        }
        String host = environment.getProperty("tcp.server.ip");
        if (StringUtils.isBlank(host)) {
            log.warn("tcp.server.ip 未配置，不连接集成平台");
            return;
        }
        MCFactory.getInstance(environment.getProperty("tcp.client.userId"), host,
                environment.getProperty("tcp.server.port", Integer.class, 0)).registerListener(this);
    }

    @Override
    public boolean onMessage(SealedMessage sealedMessage) {
        try {
            if (REQUEST_RECEIPT.equals(sealedMessage.getHeader().getRequestName())) {
                log.debug("回执 {}", sealedMessage.getHeader().getOthers());
            } else if (JANUS_CMD.equals(sealedMessage.getHeader().getRequestName())) {
                doCmd(sealedMessage);
            } else {
                AckTuple<Boolean, String> ack = dispatch(sealedMessage);
                if (ack != null) {
                    MCFactory.getInstance().sendMessage(SealedMessageBuilder.buildReceiptMessage(sealedMessage, ack.getStatus(), ack.getMessage()));
                }
            }
        } catch (Exception e) {
            log.error(ErrorUtil.getStackMsg(e));
        }
        return true;
    }

    /**
     * 交给名称匹配的监听器和 "*" 监听器，全部成功才算成功
     */
    public AckTuple<Boolean, String> dispatch(SealedMessage sealedMessage) {
        List<ISealedMessageEventListener> matched = new ArrayList<>(listeners.getOrDefault(sealedMessage.getHeader().getRequestName(), new ArrayList<>()));
        matched.addAll(listeners.getOrDefault(ALL, new ArrayList<>()));
        if (matched.isEmpty()) {
            log.warn("无消息监听器, requestName:{}", sealedMessage.getHeader().getRequestName());
            return null;
        }
        AckTuple<Boolean, String> ack = null;
        for (ISealedMessageEventListener listener : matched) {
            ack = listener.onEvent(new SealedMessageEvent(sealedMessage));
            if (ack == null || !Boolean.TRUE.equals(ack.getStatus())) {
                return ack == null ? new AckTuple<>(false, "无回执") : ack;
            }
        }
        return ack;
    }

    private void doCmd(SealedMessage sealedMessage) {
        Map<String, ?> others = sealedMessage.getHeader().getOthers();
        String sourceType = (String) others.get("sourceType");
        String payload = (String) sealedMessage.getPayload().getObj();
        if (ADD_REQUEST_REPLAY_TASK.equals(sourceType)) {
            Map<String, Boolean> results = new HashMap<>();
            for (AccessRecord record : JacksonUtil.getInstance().fromJsonToList(payload, AccessRecord.class)) {
                boolean result = true;
                for (RecordRetryHandler handler : applicationContext.getBeansOfType(RecordRetryHandler.class).values()) {
                    result &= handler.retry(record);
                }
                results.put(record.getTraceId(), result);
            }
            applicationContext.getBean(JanusUploader.class).sendJanusCmdResult(sourceType, (String) others.get("cmdSerialKey"), results);
        } else if (LOCAL_CLUSTER_LOG_QUERY.equals(sourceType)) {
            LocalClusterLogQuery logQuery = JacksonUtil.getInstance().fromJson(payload, LocalClusterLogQuery.class);
            logQuery.setSourceType(sourceType);
            logQuery.setCmdSerialKey((String) others.get("cmdSerialKey"));
            SysCmdCache.offer(logQuery);
        } else if (cmdHandlers.containsKey(sourceType)) {
            cmdHandlers.get(sourceType).doHandler(sealedMessage);
        } else {
            log.warn("无指令处理器, sourceType:{}", sourceType);
        }
    }
}
