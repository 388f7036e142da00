package com.calnelor.apollo.janus.standalone.sdk.config;

import com.calnelor.apollo.janus.standalone.sdk.configHandler.PullSqsEventTypeQueueConfigHandler;
import com.calnelor.apollo.janus.standalone.sdk.message.MessageEventInitListener;
import com.calnelor.apollo.janus.standalone.sdk.message.MessageSenderUtils;
import com.calnelor.apollo.janus.standalone.sdk.message.janus.ReceiveAllJanusMessageListener;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.MessageBusInit;
import com.calnelor.apollo.janus.standalone.sdk.message.standaloneJanus.LogQueryCmdThread;
import com.calnelor.apollo.janus.standalone.sdk.message.standaloneJanus.StandaloneJanusService;
import com.calnelor.janus.bridgehead.core.JanusBridgeheadConfiguration;
import com.calnelor.janus.config.core.config.HttpConfig;
import com.calnelor.janus.config.core.monitor.JanusUploader;
import com.calnelor.xplat.aws.sqs.SqsService;
import com.calnelor.xplat.aws.sqs.singleton.SqsClientSingleton;

import java.util.Objects;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;

/**
 * 属地集成平台 sdk 自动配置（META-INF/spring.factories）：读取 janus.sdk.* 配置，
 * 按 janus.sdk.*-enabled 开启 sqs、消息总线、云集成平台（tcp）、属地集成平台 四个渠道
 */
@Configuration
@Import(JanusBridgeheadConfiguration.class)
public class JanusStandaloneConfigInit {

    public static String janusStandaloneSdkVersion = Objects.toString(JanusStandaloneConfigInit.class.getPackage().getImplementationVersion(), "dev");

    /**
     * 创建后读取配置填入 LocalCLusterProperties
     */
    @Bean(initMethod = "findAllProps")
    public JanusStandaloneAssit janusStandaloneAssit() {
        return new JanusStandaloneAssit();
    }

    @Bean
    public MessageEventInitListener messageEventInitListener(JanusStandaloneAssit janusStandaloneAssit, HttpConfig httpConfig, JanusUploader janusUploader) {
        return new MessageEventInitListener(httpConfig, janusUploader);
    }

    @Bean
    public MessageSenderUtils messageSenderUtils(JanusStandaloneAssit janusStandaloneAssit) {
        return new MessageSenderUtils();
    }

    @Bean
    public PullSqsEventTypeQueueConfigHandler pullSqsEventTypeQueueConfigHandler() {
        return new PullSqsEventTypeQueueConfigHandler();
    }

    @Bean
    @ConditionalOnProperty(name = "janus.sdk.sqs-enabled", havingValue = "true")
    public SqsService sqsService() {
        return SqsClientSingleton.getInst().getSqs();
    }

    @Bean
    @ConditionalOnProperty(name = "janus.sdk.message-bus-enabled", havingValue = "true")
    public MessageBusInit messageBusInit(Environment environment, MessageEventInitListener messageEventInitListener, JanusUploader janusUploader) {
        MessageBusInit messageBusInit = new MessageBusInit(environment, messageEventInitListener);
        messageBusInit.setJanusUploader(janusUploader);
        return messageBusInit;
    }

    /**
     * 云集成平台下发的消息（SealedMessageEventDispatcher 分发）
     */
    @Bean
    @ConditionalOnProperty(name = "janus.sdk.janus-enabled", havingValue = "true")
    public ReceiveAllJanusMessageListener receiveAllJanusMessageListener() {
        return new ReceiveAllJanusMessageListener();
    }

    @Bean
    @ConditionalOnProperty(name = "janus.sdk.janus-standalone-enabled", havingValue = "true")
    public StandaloneJanusService standaloneJanusService(JanusStandaloneAssit janusStandaloneAssit) {
        return new StandaloneJanusService(LocalCLusterProperties.getInstance().getStandalonePath());
    }

    /**
     * 轮询属地集成平台的日志查询命令
     */
    @Bean
    @ConditionalOnProperty(name = "janus.sdk.janus-standalone-enabled", havingValue = "true")
    public LogQueryCmdThread logQueryCmdThread(StandaloneJanusService standaloneJanusService) {
        LogQueryCmdThread thread = new LogQueryCmdThread(standaloneJanusService);
        thread.setName("log_query_cmd");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
