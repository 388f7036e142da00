/*
 * Forwards stored pending messages to subscriber queues, one record per project per pass. For each
 * project id in the consumer map, it checks the DB and MQ overstock counts, takes one
 * MessageNeedPush row and claims it with a setnx lock, so only the lock holder handles it.
 * hanleMessageNeedPush then loads the stored message and finds the publisher's subscription entry
 * for this project. It tags a copy with routing fields, sends it through the publisher's producer
 * to the subscriber's queue and records a trace. Afterwards the row is deleted and the counters
 * are adjusted. Service beans are fetched lazily from the Spring context on each pass until found.
 */
package com.calnelor.apollo.janus.standalone.task;

import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.config.SpringContextUtil;
import com.calnelor.apollo.janus.standalone.dto.ProjectAuthApiDto;
import com.calnelor.apollo.janus.standalone.dto.ProjectDto;
import com.calnelor.apollo.janus.standalone.entity.LocalCLusterProperties;
import com.calnelor.apollo.janus.standalone.entity.Message;
import com.calnelor.apollo.janus.standalone.entity.MessageNeedPush;
import com.calnelor.apollo.janus.standalone.entity.RequestMessage;
import com.calnelor.apollo.janus.standalone.enums.MessageTraceStatusEnum;
import com.calnelor.apollo.janus.standalone.handler.MessageTraceInsertHandler;
import com.calnelor.apollo.janus.standalone.model.RabbitMqConsumer;
import com.calnelor.apollo.janus.standalone.model.RabbitMqProducer;
import com.calnelor.apollo.janus.standalone.service.IMessageNeedPushService;
import com.calnelor.apollo.janus.standalone.service.IMessageOverstockStaticsService;
import com.calnelor.apollo.janus.standalone.service.IMessageService;
import com.calnelor.apollo.janus.standalone.service.impl.ConsistJobLockServiceImpl;
import com.calnelor.apollo.janus.standalone.service.impl.MessageNeedPushServiceImpl;
import com.calnelor.apollo.janus.standalone.service.impl.MessageOverstockStaticsServiceImpl;
import com.calnelor.apollo.janus.standalone.service.impl.MessageServiceImpl;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushMessageTask extends Thread{

    private static final Logger log = LoggerFactory.getLogger(PushMessageTask.class);

    private Long threadPoolWaitTime;

    /**
     * Upper bound on a project's MQ overstock count; at or above it, no new record is pushed for
     * that project.
     */
    private Integer overstockLimtSize;

    private IMessageOverstockStaticsService messageOverstockStaticsService;
    private IMessageNeedPushService messageNeedPushService;
    private IMessageService messageService;
    private MessageTraceInsertHandler messageTraceInsertHandler;
    private ConsistJobLockServiceImpl jobLockService;

    public PushMessageTask(Integer overstockLimtSize) {
        LocalCLusterProperties localCLusterProperties = LocalCLusterProperties.getInstance();
        this.threadPoolWaitTime = Long.parseLong(String.valueOf(localCLusterProperties.getThreadPoolWaitTime()));
        this.overstockLimtSize = overstockLimtSize;
    }
    /**
     * The key is per pending record id, so different records never compete for the same lock.
     */
    private String lockKey(String messageNeedPushId){
        return "janus:standalone:pushMessage:"+messageNeedPushId;
    }
    /**
     * Returns false until all four config maps in ProjectConfigCache are non-null and every
     * service bean is resolved. Beans that are found are kept in fields, so later passes skip the
     * lookup. Any exception from the checks or lookups is logged and counts as not ready.
     */
    private boolean beforeRun(){
        try {
            Map<String, RabbitMqConsumer> rabbitMqConsumerMap = ProjectConfigCache.rabbitMqConsumerMap;
            if (rabbitMqConsumerMap == null) {
                return false;
            }
            Map<String, RabbitMqProducer> rabbitMqProducerMap = ProjectConfigCache.rabbitMqProducerMap;
            if (rabbitMqProducerMap == null) {
                return false;
            }
            Map<String, ProjectDto> projectCodeCache = ProjectConfigCache.projectCodeCache;
            if (projectCodeCache == null) {
                return false;
            }

            Map<String, ProjectDto> projectCache = ProjectConfigCache.projectCache;
            if (projectCache == null) {
                return false;
            }
            if (messageOverstockStaticsService == null) {
                this.messageOverstockStaticsService = SpringContextUtil.getBean(MessageOverstockStaticsServiceImpl.class);
            }
            if (messageNeedPushService == null) {
                this.messageNeedPushService = SpringContextUtil.getBean(MessageNeedPushServiceImpl.class);
            }
            if (messageService == null) {
                this.messageService = SpringContextUtil.getBean(MessageServiceImpl.class);
            }
            if (messageTraceInsertHandler == null) {
                this.messageTraceInsertHandler = SpringContextUtil.getBean(MessageTraceInsertHandler.class);
            }
            if(jobLockService == null){
                this.jobLockService = SpringContextUtil.getBean(ConsistJobLockServiceImpl.class);
            }
            return  messageOverstockStaticsService != null &&
                    messageNeedPushService != null &&
                    messageService != null &&
                    messageTraceInsertHandler != null &&
                    jobLockService != null;
        }catch (Exception e){
            log.error("beforeRun error {} ", ErrorUtil.getStackMsg(e));
            return false ;
        }
    }
    @Override
    public void run() {

        log.info("PushMessageTask, startTask");
        while (StandaloneTaskUtils.isSpringReady) {
            boolean hasMessage = false;
            try {

                    // The continue still runs the finally block, and since hasMessage is false
                    // there, a not-ready pass waits 10 seconds.
                    if(!beforeRun()){
                        log.info("beforeRun return false");
                        continue;
                    }

                    Map<String,RabbitMqConsumer> rabbitMqConsumerMap = ProjectConfigCache.rabbitMqConsumerMap;
                    Map<String, RabbitMqProducer>  rabbitMqProducerMap = ProjectConfigCache.rabbitMqProducerMap;
                    Map<String, ProjectDto> projectCodeCache = ProjectConfigCache.projectCodeCache;
                    Map<String, ProjectDto> projectCache = ProjectConfigCache.projectCache;
                    for(Map.Entry<String,  RabbitMqConsumer> entry : rabbitMqConsumerMap.entrySet()){
                        String projectId = entry.getKey();
                        Integer overstockSizedb = messageOverstockStaticsService.overstockSizeDb(projectId);
                        Integer overstockSizemq = messageOverstockStaticsService.overstockSizeMq(projectId);
                        // The DB count is lowered after each pending row is deleted below, so zero
                        // or less means no row is expected for this project.
                        if(overstockSizedb <= 0 ){
                            continue;
                        }
                        // Example: with overstockLimtSize 500 and an MQ count of 500, the project
                        // is skipped this pass. increaseMq after a successful send and decreaseMq
                        // in PullMessageTask move this count.
                        if(overstockSizemq >= overstockLimtSize){
                            continue;
                        }
                        MessageNeedPush messageNeedPush = messageNeedPushService.selectOneMesage(projectId);
                        if(messageNeedPush == null ){
                            continue;
                        }

                        String lockKey = lockKey(messageNeedPush.getId());
                        // Only a caller whose setnx succeeds handles the row. The third argument,
                        // 300 (60 * 5), is passed as the lock's expiry, and this code never
                        // deletes the lock.
                        boolean flag = jobLockService.setnx(lockKey, lockKey, 60 * 5);
                        log.info("lockKey {} ,flag, {} ",lockKey,flag);
                        if( !flag){
                            continue;
                        }
                        boolean result = false ;
                        // If the push throws, deleteOneMesage and decreaseDb are skipped, so the
                        // row stays stored and can be selected again once its lock no longer
                        // blocks setnx.
                        try {
                            result = hanleMessageNeedPush(rabbitMqProducerMap, projectCodeCache,projectCache,projectId, messageNeedPush);
                            // A false result is only logged. The row is still deleted and the DB
                            // count lowered below, so a message that cannot be routed is not
                            // retried; only a success raises the MQ count.
                            if(!result){
                                log.error("hanleMessageNeedPush failed ,{}", JacksonUtil.getInstance().toJson(messageNeedPush));
                            }else {
                                messageOverstockStaticsService.increaseMq(projectId);//过滤消息数量更新
                            }

                            messageNeedPushService.deleteOneMesage(messageNeedPush);
                            messageOverstockStaticsService.decreaseDb(projectId);//过滤消息数量更新

                            // Set even when the push returned false, so any handled row makes the
                            // loop run again without the 10-second wait.
                            hasMessage = true;
                        } catch (Exception e) {
                            result = false ;
                            log.error("hanleMessageNeedPush failed ,{}", JacksonUtil.getInstance().toJson(messageNeedPush));
                        }
                    }
            } catch (Exception e) {
                log.error(ErrorUtil.getStackMsg(e));
            }catch(Error e){
                log.error(ErrorUtil.getStackMsg(e));
            }finally {
                // Waits only after a pass that handled no row, including passes where beforeRun
                // was false or an error was thrown.
                if(!hasMessage){
                    try {
                        TimeUnit.SECONDS.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }


    /**
     * Returns false without sending when any of these holds: the message id is blank, the message
     * or its RequestMessage is missing, the subscriber or publisher project is unknown, the
     * publisher has no subscription map, no subscription set matches, no entry belongs to
     * projectId, or the publisher has no producer. Only a completed send returns true.
     */
    private Boolean hanleMessageNeedPush(Map<String, RabbitMqProducer>  rabbitMqProducerMap, Map<String, ProjectDto> projectCodeCache,Map<String, ProjectDto> projectCache,String projectId,MessageNeedPush messageNeedPush ) throws IllegalAccessException, InvocationTargetException {
        //某个项目的消息存在或堆积
        //获取消息
        String messageId = messageNeedPush.getMessageId();
        if(StringUtils.isBlank(messageId)){
            return false;
        }
        Message messageInfo = messageService.queryMessageContent(messageId);
        if(messageInfo == null){
            return false;
        }
        RequestMessage requestMessage = messageInfo.getRequestMessage();
        if(requestMessage == null){
            return false;
        }
        ProjectDto subProjectDto = projectCache.get(projectId);
        if(subProjectDto == null){
            return false;
        }
        String pubProjectCode = messageInfo.getPubProjectCode();
        ProjectDto pubProjectDto = projectCodeCache.get(pubProjectCode);
        if(pubProjectDto == null){
            return false;
        }
        Map<String, Set<ProjectAuthApiDto>> subKeyMap = pubProjectDto.getSubKeyMap();
        if(subKeyMap == null || subKeyMap.size()==0){
            return false;
        }

        // eventType stays empty unless the message properties carry one, and it is used only as a
        // fallback key below.
        String eventType = "";
        Map<String, String> properties = requestMessage.getProperties();
        if(properties != null && properties.containsKey("eventType")){
            eventType = properties.get("eventType");
        }

        String pubCode = messageInfo.getPubCode();
        // Subscriptions are looked up by the message's pubCode first; e.g. if pubCode "A" has no
        // set but eventType is "B", the set under "B" is used instead.
        Set<ProjectAuthApiDto> subs = subKeyMap.get(pubCode);

        if(CollectionUtils.isEmpty(subs) && StringUtils.isNotBlank(eventType) ){
            subs = subKeyMap.get(eventType);
        }

        if(CollectionUtils.isEmpty(subs) ){
            return false;
        }

        ProjectAuthApiDto sub = null;
        // The first entry whose projectId equals this project wins; entries with a null projectId
        // are ignored.
        for(ProjectAuthApiDto subTemp : subs){
            if(subTemp.getProjectId() != null && subTemp.getProjectId().equals(projectId)){
                sub = subTemp;
                break ;
            }
        }
        if(sub == null){
            return false;
        }
        // The producer is chosen by the publisher's project id, while the destination queue below
        // is named from the subscriber's project code.
        String providerNo = pubProjectDto.getId();
        RabbitMqProducer rabbitMqProducer =  rabbitMqProducerMap.get(providerNo);
        if(rabbitMqProducer == null){
            return false;
        }

        String destinationQueueName = ProjectConfigCache.getQueueName((subProjectDto.getCode()));

        RequestMessage  sendMessage = new RequestMessage();
        // Commons BeanUtils takes the destination first, so properties flow from requestMessage
        // into sendMessage.
        BeanUtils.copyProperties(sendMessage,requestMessage);

        // getInnerProps() must give a non-null map on the copy. A null here throws, which leaves
        // the row stored for a later attempt.
        sendMessage.getInnerProps().put("action", sub.getAction());
        sendMessage.getInnerProps().put("api", sub.getApiId());
        sendMessage.getInnerProps().put("clientProjectId", projectId);
        sendMessage.getInnerProps().put("subProjectCode", subProjectDto.getCode());
        String msg = JacksonUtil.getInstance().toJson(sendMessage);

        rabbitMqProducer.sendMsg(destinationQueueName, msg);
        // The trace is recorded only after sendMsg returns; if sending throws, no trace is
        // written.
        messageTraceInsertHandler.add(sendMessage, MessageTraceStatusEnum.dlq.getCode());
        return true;
    }
}
