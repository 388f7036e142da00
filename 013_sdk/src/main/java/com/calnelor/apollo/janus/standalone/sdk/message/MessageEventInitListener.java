/*
 * After Spring reports the application ready, this finds the beans that carry either listener
 * annotation and implement IGlobalMessageEventListener, maps each by class short name into the
 * static handler map, and builds event-type-to-handler records. Those records seed
 * LocalCLusterProperties only when it holds no list yet. SQS pull tasks are then started per
 * configured queue, and a background thread polls config every 10 seconds, rebuilding the TCP pick
 * cache and uploading runtime settings whenever projectConfigVersion changes. findHandler later
 * turns an event type and optional user id into listener instances by reading those records
 * against the static map, which is swapped whole by reference so readers see either the old or the
 * new map.
 */
package com.calnelor.apollo.janus.standalone.sdk.message;

import com.calnelor.apollo.janus.standalone.sdk.annotation.GlobalEventListener;
import com.calnelor.apollo.janus.standalone.sdk.message.GlobalMessageEventListener;
import com.calnelor.apollo.janus.standalone.sdk.beans.EventTypeAndListenerDto;
import com.calnelor.apollo.janus.standalone.sdk.config.JanusStandaloneConfigInit;
import com.calnelor.apollo.janus.standalone.sdk.config.LocalCLusterProperties;
import com.calnelor.apollo.janus.standalone.sdk.config.labelPick.PickTcpDTO;
import com.calnelor.apollo.janus.standalone.sdk.message.sqs.DefaultSQSListener;
import com.calnelor.apollo.janus.standalone.sdk.message.sqs.PullSqsMessageTask;
import com.calnelor.apollo.janus.standalone.sdk.utils.PickTcpUtils;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.config.HttpConfig;
import com.calnelor.janus.config.core.monitor.JanusUploader;
import com.calnelor.xplat.aws.sqs.SqsService;
import com.calnelor.xplat.aws.sqs.singleton.SqsClientSingleton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;

@Data
public class MessageEventInitListener implements ApplicationListener<ApplicationReadyEvent>, ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(MessageEventInitListener.class);

    /**
     * 所有的监听器
     */
    public static volatile ConcurrentHashMap<String, IGlobalMessageEventListener> EVENT_CLASS_HANDLERS = new ConcurrentHashMap();

    /**
     * Set by Spring through setApplicationContext; both listener scans and the SqsService lookup
     * need it, so refreshListener depends on the context being set first.
     */
    private ApplicationContext applicationContext;

    /**
     * The polling thread reads this object's private CONFIGS map by reflection, so it must be the
     * same HttpConfig instance that holds the live configuration.
     */
    private HttpConfig httpConfig;

    /**
     * 是否已经加载
     */
    public static volatile boolean listenerHasLoad = false;

    /**
     * 平台上传gateway
     */
    private volatile JanusUploader janusUploader;

    /**
     * sqs拉取队列
     */
    private ConcurrentHashMap<String, PullSqsMessageTask> pullSqsMessageTaskMap = new ConcurrentHashMap<>();

    /**
     * Last projectConfigVersion the polling thread acted on; starting empty means the first
     * non-empty version it reads triggers a rebuild.
     */
    private volatile String configversion = "";

    /**
     * Counter appended to SQS task names so a replaced task for the same queue gets a new name,
     * e.g. SQS_q_1 and then SQS_q_2.
     */
    AtomicInteger integer = new AtomicInteger(1);


    public MessageEventInitListener(HttpConfig httpConfig, JanusUploader janusUploader) {
        // This writes to the caller's HttpConfig object itself, not to a copy, so every other
        // holder of that object sees these client values.
        httpConfig.setClientType("4");
        httpConfig.setClientVersion(JanusStandaloneConfigInit.janusStandaloneSdkVersion);
        this.httpConfig = httpConfig;
        this.janusUploader = janusUploader;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }


    /**
     * ApplicationReadyEvent arrives after the context has started, so every annotated listener
     * bean already exists when the scans run.
     */
    @Override
    public void onApplicationEvent(ApplicationReadyEvent applicationReadyEvent) {
        /**
         * 项目启动完成后加载
         */
        refreshListener();
    }

    /**
     * 刷新最新的监听器对象
     */
    private void refreshListener() {
        // With no local config nothing is scanned: the static map keeps its previous contents,
        // listenerHasLoad stays false, and neither SQS tasks nor the polling thread start.
        if (!LocalCLusterProperties.getInstance().hasConfig()) {
            log.error("无属地集成平台sdk相关配置");
            return;
        }
        // Both scans fill fresh collections, and the static map is replaced in a single assignment
        // afterwards, so findHandler never sees a half-built map.
        List<EventTypeAndListenerDto> eventTypeAndListenerDtos = new ArrayList<>();
        ConcurrentHashMap<String, IGlobalMessageEventListener> event_class_handlers_temp = new ConcurrentHashMap<>();
        //1.获取所有的监听器，并填入上面的几个变量里
        doIGlobalMessageEventListener(eventTypeAndListenerDtos, event_class_handlers_temp);
        // Runs second and writes into the same map, so a class whose short name matches one from
        // the first scan replaces that entry, while both of their records stay in the list.
        doIGlobalEventListener(eventTypeAndListenerDtos, event_class_handlers_temp);
        EVENT_CLASS_HANDLERS = event_class_handlers_temp;
        // Only logs; an empty scan still replaces the static map with an empty one.
        if (eventTypeAndListenerDtos.size() == 0) {
            log.info("not found GlobalMessageEventListener ");
        }
        //2. 远程配置优先级 高于 本地配置
        if (LocalCLusterProperties.getInstance().getEventTypeAndListeners() == null || LocalCLusterProperties.getInstance().getEventTypeAndListeners().size() == 0) {
            // Local records are installed only when the properties hold no event-type list (null
            // or empty), so a list that is already present, such as one from remote config, wins.
            LocalCLusterProperties.sortAndSetEventTypeAndListeners(eventTypeAndListenerDtos);
        }
        String runtimeParams = JacksonUtil.getInstance().toJson(LocalCLusterProperties.getInstance());
        log.info("LocalCLusterProperties: {}", runtimeParams);
        //3.启动sqs拉取线程
        refreshSqsHandler();
        listenerHasLoad = true;
        // Each call starts another polling thread, and its loop has no exit condition.
        startTcpPickListenerTask();
    }


    private void startTcpPickListenerTask() {
        // The sleep sits in finally so a failed pass still waits 10 seconds before retrying; an
        // interrupt is printed and the loop carries on.
        new Thread(() -> {
            while (true) {
                try {
                    String curconfigversion = (String) HttpConfig.getConfig("projectConfigVersion");
                    // configversion is updated before the rebuild, so if the rebuild throws, that
                    // same version is not retried until the value changes again.
                    if (httpConfig != null && curconfigversion != null && ! curconfigversion.equals(configversion)) {
                        configversion = curconfigversion;
                        // The new cache is filled separately and assigned in one step at the end,
                        // so entries removed from config disappear and readers never see a partial
                        // cache.
                        Map<String, PickTcpDTO> tempCache = new ConcurrentHashMap<>();
                        // getDeclaredField looks only at the runtime class itself; if CONFIGS is
                        // declared elsewhere, NoSuchFieldException is logged and the cache stays
                        // unchanged.
                        Field field = httpConfig.getClass().getDeclaredField("CONFIGS");
                        field.setAccessible(true);
                        Object value = field.get(httpConfig);
                        if (value != null) {
                            // A value of any other map type throws ClassCastException, which the
                            // catch below logs, ending this pass.
                            ConcurrentHashMap<String, Object> parent = (ConcurrentHashMap) value;

                            for (Map.Entry<String, Object> stringObjectEntry : parent.entrySet()) {
                                Object v = stringObjectEntry.getValue();
                                if (v == null) {
                                    continue;
                                }
                                String va = (String) v;
                                String key = stringObjectEntry.getKey();
                                if (!key.startsWith("TCP_PICK@@")) {
                                    continue;
                                }
                                // Only keys with exactly three parts are kept, and the third part
                                // becomes the cache key: TCP_PICK@@a@@b stores b, while
                                // TCP_PICK@@a@@ yields two parts because split drops trailing
                                // empty strings, so it is skipped. Later keys with the same third
                                // part overwrite earlier ones.
                                String[] arr = key.split("@@");
                                if (arr != null && arr.length == 3) {
                                    PickTcpDTO pickTcpDTO = new PickTcpDTO();
                                    pickTcpDTO.setHandle(va);
                                    // The raw config value is stored as the handle and then parsed
                                    // by the DTO itself.
                                    pickTcpDTO.recoverFromHandleStr();
                                    tempCache.put(arr[2], pickTcpDTO);
                                }
                            }
                        }
                        // This also runs when CONFIGS is null, which leaves an empty cache.
                        PickTcpUtils.pickTcpCache = tempCache;
                        //2.当获取的数据是新的情况下把sdk的相关配置、信息，上传到平台
                        janusSdkRunConfigUpload();
                    }
                } catch (Exception e) {
                    // Catching Error as well as Exception keeps the polling thread alive through a
                    // failed pass.
                    log.error("{}", ErrorUtil.getStackMsg(e));
                } catch (Error error) {
                    log.error("{}", ErrorUtil.getStackMsg(error));
                } finally {
                    try {
                        TimeUnit.SECONDS.sleep(10);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
            }
        }, "tcp_pick_listener").start();
    }


    /**
     * 上传sdk 运行数据
     */
    private void janusSdkRunConfigUpload() {
        // Failures are caught here, so an upload error never reaches the polling loop or stops the
        // cache refresh.
        try {
            Map<String, Object> runtime = new HashMap<>();
            runtime.put("heartBeatInterval", LocalCLusterProperties.getInstance().getHeartBeatInterval());
            runtime.put("fetchMessageInterval", LocalCLusterProperties.getInstance().getFetchMessageInterval());
            runtime.put("sqsEnabled", LocalCLusterProperties.getInstance().isSqsEnabled());
            runtime.put("messageBusEnabled", LocalCLusterProperties.getInstance().isMessageBusEnabled());
            runtime.put("janusEnabled", LocalCLusterProperties.getInstance().isJanusEnabled());
            runtime.put("janusStandaloneEnabled", LocalCLusterProperties.getInstance().isJanusStandaloneEnabled());
            runtime.put("sqsReceiveQueues", LocalCLusterProperties.getInstance().getSqsReceiveQueues());
            runtime.put("sqsReceiveQueuesRemoved", LocalCLusterProperties.getInstance().getSqsReceiveQueuesRemoved());
            runtime.put("standalonePath", LocalCLusterProperties.getInstance().getStandalonePath());

            Map<String, Object> map = new HashMap<>();
            // Reports class short names of registered handlers, not event types; this includes
            // listeners that have no event type of their own.
            map.put("supportListeners", EVENT_CLASS_HANDLERS.keySet());
            map.put("runtimeParams", runtime);
            janusUploader.sendJanusCmdResult("janusSdkRunConfigUpload", "janusSdkRunConfigUpload", map);
        } catch (Exception e) {
            log.error("{}", ErrorUtil.getStackMsg(e));
        } catch (Error error) {
            log.error("{}", ErrorUtil.getStackMsg(error));

        }
    }

    /**
     * 找到所有的 IGlobalMessageEventListener + @GlobalMessageEventListener 注解监听器
     *
     * @param eventTypeAndListenerDtos
     * @param event_class_handlers_temp
     */
    private void doIGlobalMessageEventListener(List<EventTypeAndListenerDto> eventTypeAndListenerDtos, ConcurrentHashMap<String, IGlobalMessageEventListener> event_class_handlers_temp) {
        try {
            // Beans that carry the annotation but do not implement the interface are skipped with
            // a warning.
            Map<String, Object> beans = applicationContext.getBeansWithAnnotation(GlobalMessageEventListener.class);
            if (null != beans) {
                for (Map.Entry<String, Object> entry : beans.entrySet()) {
                    Object v = entry.getValue();
                    if (!(v instanceof IGlobalMessageEventListener)) {
                        log.warn(" {} 没有实现 IGlobalMessageEventListener 接口", v.getClass().getName());
                        continue;
                    }
                    // A proxy class may not carry the annotation, so the annotation is looked up
                    // again on the AOP target class.
                    GlobalMessageEventListener eventListener = v.getClass().getAnnotation(GlobalMessageEventListener.class);
                    if (null == eventListener) {
                        boolean isAopProxy = AopUtils.isAopProxy(v);
                        if (isAopProxy) {
                            eventListener = (GlobalMessageEventListener) org.springframework.aop.support.AopUtils.getTargetClass(v).getAnnotation(GlobalMessageEventListener.class);
                        }
                    }
                    if (null == eventListener) {
                        log.error("消息监听器加载出错！！！");
                        continue;
                    }
                    // The annotation's queueName serves as the event type; if it is blank, the
                    // bean is left out of both the map and the list.
                    String eventType = eventListener.queueName();
                    if (StringUtils.isBlank(eventType)) {
                        log.error("消息监听器队列名不能为空！！！");
                        continue;
                    }
                    eventType = eventType.trim();
                    IGlobalMessageEventListener globalMessageEventListener = (IGlobalMessageEventListener) v;
                    String classFullName = v.getClass().getName();
                    // Text after the last dot of the runtime class name, e.g. com.x.OrderListener
                    // gives OrderListener; for a proxied bean this is the proxy class's name. With
                    // no dot, lastIndexOf returns -1 and the whole name is kept.
                    String shortName = classFullName.substring(classFullName.lastIndexOf(".") + 1, classFullName.length());
                    // 类短名 -> 监听器实例
                    event_class_handlers_temp.put(shortName, globalMessageEventListener);
                    EventTypeAndListenerDto dto = new EventTypeAndListenerDto();
                    dto.setEventType(eventType);
                    // No sendUserIds is set here, so findHandler never filters these records by
                    // user.
                    dto.setHanlderName(shortName);
                    eventTypeAndListenerDtos.add(dto);
                }
            }
        } catch (Exception e) {
            // A failure partway through keeps the entries already added, and the second scan still
            // runs.
            log.error("doIGlobalMessageEventListener error {}", ErrorUtil.getStackMsg(e));
        } catch (Error error) {
            log.error("doIGlobalMessageEventListener error {}", ErrorUtil.getStackMsg(error));
        }

    }

    /**
     * 找到所有的 IGlobalMessageEventListener + @GlobalEventListener 注解监听器 janus消息
     *
     * @param eventTypeAndListenerDtos   添加对象
     * @param event_class_handlers_temp  类短名到监听器的映射，也包含事件类型为空的监听器
     */
    private void doIGlobalEventListener(List<EventTypeAndListenerDto> eventTypeAndListenerDtos, ConcurrentHashMap<String, IGlobalMessageEventListener> event_class_handlers_temp) {
        try {
            Map<String, Object> beans = applicationContext.getBeansWithAnnotation(GlobalEventListener.class);
            if (null != beans) {
                for (Map.Entry<String, Object> entry : beans.entrySet()) {
                    Object v = entry.getValue();
                    if (!(v instanceof IGlobalMessageEventListener)) {
                        log.warn(" {} 没有实现 IGlobalMessageEventListener 接口", v.getClass().getName());
                        continue;
                    }
                    GlobalEventListener eventListener = v.getClass().getAnnotation(GlobalEventListener.class);
                    if (null == eventListener) {
                        boolean isAopProxy = AopUtils.isAopProxy(v);
                        if (isAopProxy) {
                            eventListener = (GlobalEventListener) org.springframework.aop.support.AopUtils.getTargetClass(v).getAnnotation(GlobalEventListener.class);
                        }
                    }
                    if (null == eventListener) {
                        log.warn("消息监听器错误！！！");
                        continue;
                    }

                    // Unlike the first scan, the bean is mapped before the event-type check, so a
                    // listener with a blank eventType is still registered and can be reached by
                    // records from other sources that name it.
                    IGlobalMessageEventListener globalMessageEventListener = (IGlobalMessageEventListener) v;
                    String classFullName = v.getClass().getName();
                    String shortName = classFullName.substring(classFullName.lastIndexOf(".") + 1, classFullName.length());
                    // 类短名 -> 监听器实例
                    event_class_handlers_temp.put(shortName, globalMessageEventListener);
                    String eventType = eventListener.eventType();
                    if (StringUtils.isBlank(eventType)) {
                        log.warn("消息监听器队列名不能为空！！！");
                        continue;
                    }
                    eventType = eventType.trim();
                    EventTypeAndListenerDto dto = new EventTypeAndListenerDto();
                    dto.setEventType(eventType);
                    dto.setHanlderName(shortName);
                    // Stored trimmed; findHandler splits it on commas, semicolons or whitespace
                    // when matching a user id.
                    dto.setSendUserIds(eventListener.janusUserId().trim());
                    eventTypeAndListenerDtos.add(dto);

                }
            }
        } catch (Exception e) {
            log.error("doIGlobalEventListener error {}", ErrorUtil.getStackMsg(e));
        } catch (Error error) {
            log.error("doIGlobalEventListener error {}", ErrorUtil.getStackMsg(error));
        }

    }

    /**
     * 根据配置启动或停止sqs队列拉取任务
     */
    public void refreshSqsHandler() {
        // A disabled flag stops every task with setCanRun(false) and removes it from the map, so
        // re-enabling later creates fresh tasks.
        try {
            boolean sqsEnabled = LocalCLusterProperties.getInstance().isSqsEnabled();
            if (!sqsEnabled) {
                log.error("sqsEnabled {}", sqsEnabled);
                if (pullSqsMessageTaskMap.size() > 0) {
                    Iterator<Map.Entry<String, PullSqsMessageTask>> it = pullSqsMessageTaskMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, PullSqsMessageTask> entry = it.next();
                        entry.getValue().setCanRun(false);
                        it.remove();
                    }
                }
                return;
            }
            Set<String> sqsReceiveQueues = LocalCLusterProperties.getInstance().getSqsReceiveQueues();//接收队列集合
            Set<String> sqsReceiveQueuesRemoved = LocalCLusterProperties.getInstance().getSqsReceiveQueuesRemoved();//删除队列集合

            // Only logs; the method still looks up SQS and processes whichever set is present.
            if (CollectionUtils.isEmpty(sqsReceiveQueues) && CollectionUtils.isEmpty(sqsReceiveQueuesRemoved)) {
                log.error("DefaultSQSListener init fail ,janus.sdk.sqs-eventType-queue.receiveQueues not config");
            }
            SqsService sqs = null;
            try {
                // getBean throws when there is no bean of this type or more than one, and then the
                // client singleton is used instead.
                sqs = applicationContext.getBean(SqsService.class);
            } catch (Exception ex) {
                sqs = SqsClientSingleton.getInst().getSqs();
            }

            if (sqs == null) {
                log.error("SqsService init fail");
                return;
            }
            if (CollectionUtils.isNotEmpty(sqsReceiveQueues)) {
                //从SQS获取消息 并且交给业务监听器进行处理
                for (String queueName : sqsReceiveQueues) {
                    PullSqsMessageTask pullSqsMessageTask = pullSqsMessageTaskMap.get(queueName);
                    // A queue is skipped only while its task is still flagged runnable; a task
                    // stopped earlier is replaced by a new one under the same key.
                    if (pullSqsMessageTask != null && pullSqsMessageTask.isCanRun()) {//正常运行中 直接跳过
                        continue;
                    }
                    DefaultSQSListener defaultSQSListener = new DefaultSQSListener(queueName);
                    log.info("initOrRemoveSqsHandler :{} has listening", queueName);
                    pullSqsMessageTask = new PullSqsMessageTask(queueName, defaultSQSListener, sqs);
                    // The name is assigned after start, so the task briefly runs under its default
                    // name.
                    pullSqsMessageTask.start();
                    pullSqsMessageTask.setName("SQS_" + queueName + "_" + integer.getAndIncrement());
                    pullSqsMessageTaskMap.put(queueName, pullSqsMessageTask);
                }
            }
            // Removed queues are flagged to stop but stay in the map; a queue listed in both sets
            // is started and then flagged to stop within the same call.
            if (sqsReceiveQueuesRemoved != null && sqsReceiveQueuesRemoved.size() > 0) {
                for (String queueName : sqsReceiveQueuesRemoved) {
                    // 停止已移除队列的拉取任务
                    PullSqsMessageTask pullSqsMessageTask = pullSqsMessageTaskMap.get(queueName);
                    if (pullSqsMessageTask != null) {
                        pullSqsMessageTask.setCanRun(false);
                    }
                }
            }
        } catch (Exception ex) {
            log.error("initOrRemoveSqsHandler error: {}", ErrorUtil.getStackMsg(ex));
        }
    }

    /**
     * Each call reads the current record list and one snapshot of the static map, so a concurrent
     * refresh cannot mix old and new handlers within a lookup.
     */
    public static Set<IGlobalMessageEventListener> findHandler(String eventType, String source, String janus_userId) {
        Set<IGlobalMessageEventListener> handlers = new HashSet<>();
        List<EventTypeAndListenerDto> eventTypeAndListeners = LocalCLusterProperties.getInstance().getEventTypeAndListeners();
        if (CollectionUtils.isNotEmpty(eventTypeAndListeners)) {
            ConcurrentHashMap<String, IGlobalMessageEventListener> event_class_handlers = EVENT_CLASS_HANDLERS;
            Set<String> sets = new HashSet<>();
            for (EventTypeAndListenerDto dto : eventTypeAndListeners) {
                String hanlderName = dto.getHanlderName();

                // Records naming a handler with no registered bean are ignored.
                if (hanlderName == null || event_class_handlers.get(hanlderName) == null) {
                    continue;
                }
                String eventTypeName = dto.getEventType();

                // A record matches on exact equality or on a pattern ending in *: "order.*"
                // matches "order.created" by prefix "order." but not "pay.x", and "*" alone
                // matches every event type.
                if (!eventTypeName.endsWith("*") && !eventTypeName.equals(eventType)) {
                    continue;
                }
                if (eventTypeName.endsWith("*") && !eventTypeName.equals("*")) {
                    String prefixkey = eventTypeName.substring(0, eventTypeName.length() - 1);
                    if (! eventType.startsWith(prefixkey)) {
                        continue;
                    }
                };
                // The user filter applies only when both the record's sendUserIds and the given
                // janus_userId are non-blank; e.g. "u1, u2" keeps user u2 and skips u3, while a
                // blank value on either side keeps the handler.
                String sendUserIds = dto.getSendUserIds();
                /**
                 * 给目标具体发送
                 */
                if (sendUserIds != null && !sendUserIds.trim().equals("") &&
                        (janus_userId != null && ! janus_userId.trim().equals("")) && !containsUserId(sendUserIds, janus_userId.trim())) {
                    continue;
                }
                // Collecting names in a set means a handler matched by several records is returned
                // once.
                sets.add(hanlderName);
            }
            if (sets.size() > 0) {
                sets.stream().forEach(e -> {handlers.add(event_class_handlers.get(e));});
            }
        }
        // An empty result is logged but returned as an empty set, never null.
        if (CollectionUtils.isEmpty(handlers)) {
            log.error("{} not found EventListener", eventType);
        }
        return handlers;
    }

    /**
     * 判断目标用户列表中是否包含完全相同的用户id
     */
    private static boolean containsUserId(String sendUserIds, String userId) {
        // Splits on runs of commas, semicolons and whitespace and compares whole ids,
        // case-sensitive: "u12;u3" does not contain u1.
        for (String id : sendUserIds.trim().split("[,;\\s]+")) {
            if (id.equals(userId)) {
                return true;
            }
        }
        return false;
    }
}
