package com.calnelor.janus.bridgehead.core;

import com.calnelor.janus.config.core.config.HttpConfig;
import com.calnelor.janus.config.core.monitor.JanusUploader;
import com.calnelor.janus.framework.event.SealedMessageEventDispatcher;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * 集成平台客户端：配置拉取、上传、消息和指令分发
 */
@Configuration
public class JanusBridgeheadConfiguration {

    @Bean
    public HttpConfig httpConfig(Environment environment) {
        return new HttpConfig(environment);
    }

    @Bean
    public JanusUploader janusUploader(Environment environment, HttpConfig httpConfig) {
        return new JanusUploader(environment.getProperty("janus.cloud.url", ""), httpConfig);
    }

    @Bean
    public SealedMessageEventDispatcher sealedMessageEventDispatcher(Environment environment) {
        return new SealedMessageEventDispatcher(environment);
    }
}
