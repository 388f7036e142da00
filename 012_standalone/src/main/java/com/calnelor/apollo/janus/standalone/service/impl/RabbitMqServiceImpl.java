/*
 * Rebuilds the RabbitMQ consumers and producers from the cached project configuration, all on one
 * connection. refreshRabbit walks every cached project and runs handleAuthChild on both its child
 * and parent grant maps. A grant counts when its action type is "2", it has a request path and its
 * provider is in the cache; such grants are recorded on the project (auth_tcp) and the provider
 * (subKeyMap), and their provider numbers are collected. Each project with a counting grant gets a
 * consumer channel on a durable queue bound to a direct exchange, and each collected provider gets
 * a producer channel. The new maps replace those in ProjectConfigCache, and then the old consumers
 * and producers are closed.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.dto.ProjectAuthApiDto;
import com.calnelor.apollo.janus.standalone.dto.ProjectDto;
import com.calnelor.apollo.janus.standalone.model.RabbitMqConsumer;
import com.calnelor.apollo.janus.standalone.model.RabbitMqProducer;
import com.calnelor.apollo.janus.standalone.service.RabbitMqService;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.RabbitMqConnectionUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RabbitMqServiceImpl implements RabbitMqService {

    private static final Logger log = LoggerFactory.getLogger(RabbitMqServiceImpl.class);

    @Autowired
    private RabbitMqConnectionUtil rabbitMqConnectionUtil;

    @Override
    public void refreshRabbit() {
        // One exchange serves every queue, and each queue is bound with its own name as the
        // routing key.
        String exchange_name = "exchange_name";
        Map<String, ProjectDto> projectCache = ProjectConfigCache.projectCache;
        // 每次刷新都重新构建生产者和消费者，替换后关闭旧的
        Map<String, RabbitMqProducer> rabbitMqProducerMap = new HashMap<>();
        Map<String, RabbitMqConsumer> rabbitMqConsumerMap = new HashMap<>();
        // With a null or empty cache nothing is rebuilt, and the maps already held in
        // ProjectConfigCache stay live and open.
        if (projectCache != null && projectCache.size() != 0) {
            Iterator<Map.Entry<String, ProjectDto>> projectDtoIt = projectCache.entrySet().iterator();
            // Provider numbers are keys of projectCache, gathered across all projects; the set
            // holds each one once, so a provider shared by many consumers gets one producer.
            Set<String> tcpProviderNos = new HashSet<>();
            Connection connection = rabbitMqConnectionUtil.getConnection();
            // No connection also leaves the current consumers and producers in place.
            if (connection == null) {
                return;
            }
            while (projectDtoIt.hasNext()) {
                Map.Entry<String, ProjectDto> entry = projectDtoIt.next();
                ProjectDto temp = entry.getValue();
                String consumer_name = temp.getName();
                String consumer_code = temp.getCode();
                //授权
                Map<String, ProjectAuthApiDto> auth_child = temp.getAuth_child();
                //是否有授权
                Boolean hasAuthChildTCP = handleAuthChild(projectCache, tcpProviderNos, temp, auth_child);
                //授权父级
                Map<String, ProjectAuthApiDto> auth_parent = temp.getAuth_parent();
                // Both maps are scanned before the test below, so parent grants are recorded even
                // when the child map already had a TCP grant.
                Boolean hasAuthParentTCP = handleAuthChild(projectCache, tcpProviderNos, temp, auth_parent);

                //如果消费者有存在授予的TCP 则进行封装队列消息。
                if (hasAuthChildTCP || hasAuthParentTCP) {
                    // Consumers are keyed by project id, not by cache key, so two cache entries
                    // sharing an id get one consumer.
                    if (rabbitMqConsumerMap.get(temp.getId()) == null) {
                        String queue_name = "";
                        try {
                            Channel channel = connection.createChannel();
                            // Durable and not auto-deleted; declaring it again with the same
                            // arguments on each channel does nothing new.
                            channel.exchangeDeclare(exchange_name, "direct", true, false, null);
                            // The queue name, from the project code, is also the binding key, so a
                            // message sent to the exchange with this name as routing key lands in
                            // this queue.
                            queue_name = ProjectConfigCache.getQueueName(temp.getCode());
                            // Durable, not exclusive, not auto-deleted, so the queue outlives this
                            // channel and the refresh that replaces it.
                            channel.queueDeclare(queue_name, true, false, false, null);
                            //绑定交换机
                            channel.queueBind(queue_name, exchange_name, queue_name);
                            // Prefetch of one: the broker holds back further deliveries on this
                            // channel until the outstanding message is acknowledged.
                            channel.basicQos(1);
                            RabbitMqConsumer rabbitMqConsumer = new RabbitMqConsumer(channel, queue_name);
                            rabbitMqConsumerMap.put(temp.getId(), rabbitMqConsumer);

                        } catch (Exception e) {
                            // A project whose setup fails is left out of the new consumer map and
                            // the loop goes on with the next project.
                            log.error("projectCode:{}, projectId:{},  queue_name:{}  ,error:{}", temp.getCode(), temp.getId(), queue_name, ErrorUtils.getStackMsg(e));
                        }
                    }
                }

            }

            if (CollectionUtils.isNotEmpty(tcpProviderNos)) {
                for (String tcpProviderNo : tcpProviderNos) {
                    // Only numbers whose provider was found in this same cache were added, so
                    // provider is not null here.
                    ProjectDto provider = projectCache.get(tcpProviderNo);
                    // Keyed by provider id; provider numbers that resolve to the same id share one
                    // producer.
                    if (rabbitMqProducerMap.get(provider.getId()) == null) {
                        Channel channel = null;
                        try {
                            channel = connection.createChannel();
                            RabbitMqProducer rabbitMqProducer = new RabbitMqProducer(channel);
                            rabbitMqProducerMap.put(provider.getId(), rabbitMqProducer);

                        } catch (Exception e) {
                            log.error("providerCode:{}, providerId:{},  ,error:{}", provider.getCode(), provider.getId(), ErrorUtils.getStackMsg(e));
                        }
                    }

                }

            }

            //先更新map 再关闭旧的连接
            Map<String, RabbitMqConsumer> rabbitMqConsumerMapTemp = ProjectConfigCache.rabbitMqConsumerMap;
            Map<String, RabbitMqProducer> rabbitMqProducerMapTemp = ProjectConfigCache.rabbitMqProducerMap;
            // Publishing the new maps before closing the old objects keeps ProjectConfigCache from
            // pointing at closed channels in between.
            ProjectConfigCache.rabbitMqConsumerMap = rabbitMqConsumerMap;
            ProjectConfigCache.rabbitMqProducerMap = rabbitMqProducerMap;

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
        }

    }

    /**
     * Scans one grant map, child or parent, for the project temp, and returns true if any grant
     * qualifies. Each qualifying grant adds its provider number to tcpProviderNos, is stored in
     * the project's auth_tcp under its request path (a later grant with the same path replaces the
     * earlier), and joins the provider's subKeyMap set for that path. A null or empty map returns
     * false and changes nothing.
     */
    private Boolean handleAuthChild(Map<String, ProjectDto> projectCache, Set<String> tcpProviderNos, ProjectDto temp, Map<String, ProjectAuthApiDto> auth_child) {
        boolean hasTCP = false;
        // 授权不为空并且大于0
        if (auth_child != null && auth_child.size() != 0) {
            // 授权tcp地址
            Map<String, ProjectAuthApiDto> auth_tcp = temp.getAuth_tcp();
            if (auth_tcp == null) {
                // A fresh map is only stored on the project once a grant qualifies, so a project
                // with none keeps a null auth_tcp.
                auth_tcp = new HashMap<>();
            }
            Iterator<Map.Entry<String, ProjectAuthApiDto>> authIt = auth_child.entrySet().iterator();
            while (authIt.hasNext()) {
                Map.Entry<String, ProjectAuthApiDto> authEntry = authIt.next();
                ProjectAuthApiDto authTemp = authEntry.getValue();
                String providerNo = authTemp.getProviderNo();
                ProjectDto provider = projectCache.get(providerNo);
                String actionType = authTemp.getActionType();
                // 请求地址
                String requestPath = authTemp.getRequestPath();
                // 是否有tcp协议的 地址
                if (!StringUtils.isBlank(actionType) && actionType.equals("2") && !StringUtils.isBlank(requestPath) && provider != null) {
                    hasTCP = true;
                    tcpProviderNos.add(providerNo);
                    auth_tcp.put(requestPath, authTemp);
                    temp.setAuth_tcp(auth_tcp);
                    Map<String, Set<ProjectAuthApiDto>> subKeyMap = provider.getSubKeyMap();
                    if (subKeyMap == null) {
                        subKeyMap = new HashMap<>();
                    }
                    Set<ProjectAuthApiDto> queues = subKeyMap.get(requestPath);
                    // A missing or empty set for this path is replaced by a new one, so grants
                    // from several consumers for the same provider path gather in one set.
                    if (CollectionUtils.isEmpty(queues)) {
                        queues = new HashSet<>();
                    }
                    queues.add(authTemp);
                    subKeyMap.put(requestPath, queues);
                    provider.setSubKeyMap(subKeyMap);
                }

            }
        }
        return hasTCP;
    }
}
