/*
 * Static, process-wide holders for project, API, auth, system and route data, for RabbitMQ
 * producer and consumer instances, and for refresh-progress flags. getQueueName derives a queue
 * name from the current projectId and projectCache.
 */
package com.calnelor.apollo.janus.standalone.cache;

import com.calnelor.apollo.janus.standalone.dto.ProjectDto;
import com.calnelor.apollo.janus.standalone.entity.ProjectApiInfo;
import com.calnelor.apollo.janus.standalone.entity.ProjectAuthApiInfo;
import com.calnelor.apollo.janus.standalone.entity.RouteInfo;
import com.calnelor.apollo.janus.standalone.entity.SystemInfo;
import com.calnelor.apollo.janus.standalone.model.RabbitMqConsumer;
import com.calnelor.apollo.janus.standalone.model.RabbitMqProducer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class ProjectConfigCache {
    
    /**
     * 这个是系统的项目的列表。
     */

    public volatile static Map<String, ProjectDto> projectCache = new ConcurrentHashMap<>();
    public volatile static Map<String, ProjectApiInfo> api_parent_cache = new ConcurrentHashMap<>();
    public volatile static Map<String, ProjectApiInfo> api_child_cache = new ConcurrentHashMap<>();
    public volatile static Map<String, ProjectApiInfo> api_Al_cache = new ConcurrentHashMap<>();
    public volatile static Map<String, ProjectAuthApiInfo> auth_parent_cache = new ConcurrentHashMap<>();
    /**
     * Empty until assigned; getQueueName uses it as the key into projectCache.
     */
    public volatile static String projectId = "";
    public volatile static Map<String, ProjectDto> projectCodeCache = new ConcurrentHashMap<>();
    //map 用于存放Rabbit生产者实例
    public volatile static Map<String, RabbitMqProducer> rabbitMqProducerMap = new HashMap<>();
    //map 用于存放Rabbit消费者实例
    public volatile static Map<String, RabbitMqConsumer> rabbitMqConsumerMap = new HashMap<>();
    /**
     * 是否刷新中的标志。
     */
    public volatile static boolean isRefresh = false;
    /**
     * 是否数据刷新完成的标志，true代表刷新完成
     */
    public volatile static boolean isRefreshFinish = false;


    /**
     * For example, with projectId cached under code "abc" and subProjectCode "orders", the result
     * is "janus.standalone.abc.orders". With a blank or uncached projectId it is
     * "janus.standalone.orders", and a null subProjectCode becomes the literal "subProjectCode".
     */
    public static String getQueueName(String subProjectCode) {
        if (subProjectCode == null) {
            subProjectCode = "subProjectCode";
        }
        String prefix = "janus.standalone.";
        String baseProjectId = ProjectConfigCache.projectId;
        if (StringUtils.isNotBlank(baseProjectId)) {
            ProjectDto baseProjectDto = ProjectConfigCache.projectCache.get(baseProjectId);
            if (baseProjectDto != null) {
                prefix = "janus.standalone." + baseProjectDto.getCode() + ".";
            }
        }
        return prefix + subProjectCode;
    }
    /**
     * 系统相关信息
     */
    public volatile static SystemInfo systemInfo;
    /**
     * Null until something assigns it; volatile makes a replaced list visible to other threads,
     * not changes made inside a list.
     */
    public volatile static List<RouteInfo> allRouteInfos;
    public volatile static List<RouteInfo> routeInfos;
}
