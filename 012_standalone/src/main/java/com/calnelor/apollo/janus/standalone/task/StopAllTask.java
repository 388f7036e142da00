/*
 * Shuts the standalone service down when the Spring container destroys this bean. It clears the
 * Spring-ready flag and waits one second. Then it stops the message cache, every injected
 * IStandaloneTask in ascending stopOrder, and the overstock statistics service, in that order.
 * Last, it closes every RabbitMQ consumer and producer held in ProjectConfigCache, then the shared
 * connection.
 */
package com.calnelor.apollo.janus.standalone.task;

import com.calnelor.apollo.janus.standalone.cache.MessageCache;
import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.handler.IStandaloneTask;
import com.calnelor.apollo.janus.standalone.model.RabbitMqConsumer;
import com.calnelor.apollo.janus.standalone.model.RabbitMqProducer;
import com.calnelor.apollo.janus.standalone.service.impl.MessageOverstockStaticsServiceImpl;
import com.calnelor.apollo.janus.standalone.utils.RabbitMqConnectionUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StopAllTask implements DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(StopAllTask.class);

    @Autowired
    private RabbitMqConnectionUtil rabbitMqConnectionUtil;

    @Autowired
    private MessageCache messageCache;

    @Autowired
    private MessageOverstockStaticsServiceImpl messageOverstockStaticsServiceImpl;

    @Autowired
    private List<IStandaloneTask> standaloneTasks;

    @Override
    public void destroy() throws Exception {
        if (CollectionUtils.isNotEmpty(standaloneTasks)) {
            // Sorts ascending by stopOrder: for orders 1 and 3 the comparator gives -2, so the
            // task with order 1 stops first.
            Collections.sort(standaloneTasks, (t1, t2) -> t1.stopOrder() - t2.stopOrder());
        }
        // The flag is cleared before anything is stopped, and the one-second sleep runs between
        // that change and the first stop call.
        StandaloneTaskUtils.isSpringReady = Boolean.FALSE;
        Thread.sleep(1000);
        log.info("server shutdown MessageCache  stop start ");
        messageCache.stopTask();
        log.info("server shutdown MessageCache  stop end ");
        if (CollectionUtils.isNotEmpty(standaloneTasks)) {
            for (IStandaloneTask t : standaloneTasks) {
                t.stopTask();
            }
        }
        messageOverstockStaticsServiceImpl.stopTask();
        log.info("server shutdown mq  close start ");
        Map<String, RabbitMqConsumer> rabbitMqConsumerMapTemp = ProjectConfigCache.rabbitMqConsumerMap;
        Map<String, RabbitMqProducer> rabbitMqProducerMapTemp = ProjectConfigCache.rabbitMqProducerMap;
        // The static maps are swapped for fresh empty ones before closing, so lookups from now on
        // find no consumers or producers; the old instances are closed through the local
        // references.
        ProjectConfigCache.rabbitMqConsumerMap = new ConcurrentHashMap<>();
        ProjectConfigCache.rabbitMqProducerMap = new ConcurrentHashMap<>();
        if (rabbitMqConsumerMapTemp.size() > 0) {
            for (RabbitMqConsumer mqConsumer : rabbitMqConsumerMapTemp.values()) {
                mqConsumer.colse();
            }
        }

        if (rabbitMqProducerMapTemp.size() > 0) {
            for (RabbitMqProducer mqProducer : rabbitMqProducerMapTemp.values()) {
                mqProducer.colse();
            }
        }

        // The shared connection is closed last, after every consumer and producer built on it.
        rabbitMqConnectionUtil.colseConnection();

        log.info("server shutdown mq  close end ");
    }

}
