package com.calnelor.apollo.janus.standalone.config;

import com.calnelor.apollo.janus.standalone.cache.MessageCache;
import com.calnelor.apollo.janus.standalone.handler.IStandaloneTask;
import com.calnelor.apollo.janus.standalone.service.ConfigRefreshService;
import com.calnelor.apollo.janus.standalone.service.impl.FragmentTableService;
import com.calnelor.apollo.janus.standalone.service.impl.LogQueryTaskServiceImpl;
import com.calnelor.apollo.janus.standalone.service.impl.MessageNeedPushServiceImpl;
import com.calnelor.apollo.janus.standalone.task.LocalClusterLogQueryTask;
import com.calnelor.apollo.janus.standalone.task.StandaloneTaskUtils;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.web.client.RestTemplate;

/**
 * 启动：应用就绪后建当天和次日的分表，载入集成平台下发的项目配置，按顺序启动各后台任务；之后定时载入配置的变化
 */
@Configuration
public class Init implements ApplicationListener<ApplicationReadyEvent> {

    private static final Logger log = LoggerFactory.getLogger(Init.class);

    /**
     * 本机地址
     */
    public static String host;

    @Autowired
    private FragmentTableService fragmentTableService;

    @Autowired
    private ConfigRefreshService configRefreshService;

    @Autowired
    private List<IStandaloneTask> standaloneTasks;

    @Autowired
    private MessageCache messageCache;

    @Autowired
    private MessageNeedPushServiceImpl messageNeedPushService;

    @Autowired
    private LogQueryTaskServiceImpl logQueryTaskService;

    @Bean
    public static RestTemplate restTemplate() {
        return new RestTemplate();
    }

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        try {
            host = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            log.error(ErrorUtils.getStackMsg(e));
        }
        // 当天和次日的按天分表（已存在时只记日志）
        fragmentTableService.createTable(DateUtils.format(new Date(), "yyyyMMdd"));
        fragmentTableService.createTable("");
        configRefreshService.refresh();
        StandaloneTaskUtils.isSpringReady = true;
        List<IStandaloneTask> tasks = new ArrayList<>(standaloneTasks);
        tasks.sort(Comparator.comparingInt(IStandaloneTask::startOrder));
        for (IStandaloneTask task : tasks) {
            task.startTask();
        }
        messageCache.startTask();
        messageNeedPushService.startTask();
        new LocalClusterLogQueryTask(logQueryTaskService).start();
        log.info("Init finished, host:{}", host);
    }

    /**
     * HttpConfig 定时拉取配置交给 ConfigHandlerImpl，配置有变化时重新载入
     */
    @Scheduled(initialDelayString = "${janus.config.refresh-seconds:30}000", fixedDelayString = "${janus.config.refresh-seconds:30}000")
    public void refreshConfig() {
        if (StandaloneTaskUtils.isSpringReady) {
            configRefreshService.refresh();
        }
    }
}
