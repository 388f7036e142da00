/*
 * Moves messages from each project's RabbitMqConsumer into MessageCache, taking at most one
 * message per project on each pass over ProjectConfigCache.rabbitMqConsumerMap. A project is
 * skipped when it has no code in projectCache or when its in-memory queue has reached the
 * configured capacity, so slow consumers stop receiving until they drain. Each message taken
 * lowers the MQ overstock count through IMessageOverstockStaticsService. The thread sleeps
 * threadPoolWaitTime seconds when no consumers are configured or a pass moves nothing, and it runs
 * until isSpringReady turns false.
 */
package com.calnelor.apollo.janus.standalone.task;

import com.calnelor.apollo.janus.standalone.cache.MessageCache;
import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.dto.ProjectDto;
import com.calnelor.apollo.janus.standalone.entity.LocalCLusterProperties;
import com.calnelor.apollo.janus.standalone.entity.RequestMessage;
import com.calnelor.apollo.janus.standalone.model.RabbitMqConsumer;
import com.calnelor.apollo.janus.standalone.service.IMessageOverstockStaticsService;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PullMessageTask extends Thread{

    private static final Logger log = LoggerFactory.getLogger(PullMessageTask.class);

    private Long threadPoolWaitTime;
    private Long queueSize;//每个项目队列容量

    private IMessageOverstockStaticsService messageOverstockStaticsService;
    private MessageCache messageCache;

    public PullMessageTask(IMessageOverstockStaticsService messageOverstockStaticsService, MessageCache messageCache) {
        LocalCLusterProperties localCLusterProperties = LocalCLusterProperties.getInstance();
        // Both settings are read once at construction, so later property changes do not reach a
        // running task.
        this.threadPoolWaitTime = Long.parseLong(String.valueOf(localCLusterProperties.getThreadPoolWaitTime()));
        this.queueSize = Long.parseLong(String.valueOf(localCLusterProperties.getQueueSize()));
        this.messageOverstockStaticsService = messageOverstockStaticsService;
        this.messageCache = messageCache;
    }

    @Override
    public void run() {
        log.info("PullMessageTask, startTask");
        while (StandaloneTaskUtils.isSpringReady) {
            try {
                    Map<String,RabbitMqConsumer> rabbitMqConsumerMap = ProjectConfigCache.rabbitMqConsumerMap;
                    if(rabbitMqConsumerMap == null || rabbitMqConsumerMap.size() == 0){
                        // Interrupts are swallowed here, so the wait cannot end the loop.
                        try {
                            TimeUnit.SECONDS.sleep(threadPoolWaitTime);
                        } catch (InterruptedException e) {
                        }
                        // The continue inside try goes back to the isSpringReady check before the
                        // map is read again.
                        continue;
                    }
                    boolean hasMessage = false;
                    for(Map.Entry<String,RabbitMqConsumer> entry : rabbitMqConsumerMap.entrySet()){
                        String projectId = entry.getKey();

                        // The consumer map is keyed by project id while MessageCache is keyed by
                        // project code, so the code is looked up here.
                        ProjectDto projectDto = ProjectConfigCache.projectCache.get(projectId);
                        if(projectDto == null || StringUtils.isBlank(projectDto.getCode())){
                            continue;
                        }
                        String consumerCode = projectDto.getCode();
                        Integer consumerQueueSize = messageCache.getQueueSize(consumerCode);
                        // Example: with queueSize 1000, a project already holding 1000 cached
                        // messages is passed over until its queue drains below that.
                        if(consumerQueueSize >= queueSize){
                            continue;
                        }
                        RabbitMqConsumer rabbitMqConsumer = entry.getValue();
                        // Only one message per project is taken per pass, so a busy project cannot
                        // starve the others in the same loop.
                        String mesage = rabbitMqConsumer.poll();
                        if(StringUtils.isNotBlank(mesage)){
                            // The count drops as soon as a non-blank message is taken, even if the
                            // JSON below maps to null and the message is never cached.
                            messageOverstockStaticsService.decreaseMq(projectId);//过滤消息数量更新
                            RequestMessage message = JacksonUtil.getInstance().fromJson(mesage, RequestMessage.class);
                            if(message != null) {
                                messageCache.addMessage(consumerCode, message);
                                hasMessage = true;
                            }
                        }
                    }
                    // A pass that cached at least one message loops again at once; only an idle
                    // pass waits.
                    if(!hasMessage){
                        try {
                            TimeUnit.SECONDS.sleep(threadPoolWaitTime);
                        } catch (InterruptedException e) {
                        }
                    }

            } catch (Exception e) {
                log.error(ErrorUtil.getStackMsg(e));
            }catch(Error e){
                log.error(ErrorUtil.getStackMsg(e));
            }
        }
    }
}
