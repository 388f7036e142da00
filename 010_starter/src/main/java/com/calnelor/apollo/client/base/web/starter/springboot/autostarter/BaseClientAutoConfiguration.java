/*
 * Spring Boot auto-configuration, active only when NettyClient is on the classpath. It binds
 * NettyClientProperties, publishes one NettyClient as the INettyClient bean and stops it when the
 * context closes. The constructor also stores the client user id and the ExceptionHandler class in
 * ErrorUtil's static fields.
 */
package com.calnelor.apollo.client.base.web.starter.springboot.autostarter;

import com.calnelor.apollo.client.base.web.starter.common.ExceptionHandler;
import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.calnelor.apollo.client.base.web.starter.netty.NettyClient;
import com.calnelor.apollo.client.base.web.starter.springboot.config.NettyClientProperties;
import com.calnelor.apollo.utils.ErrorUtil;

import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

/**
 * <strong>Class.</strong>
 * <p>
 * 自动配置
 * </p>
 *
 */
@Configuration
@ConditionalOnClass(NettyClient.class)
@EnableConfigurationProperties({NettyClientProperties.class})
@ComponentScan("com.calnelor.apollo.client.base.web.starter.springboot.common")
@Order(1)
public class BaseClientAutoConfiguration
{

    private NettyClientProperties nettyProperties;
    private NettyClient nettyClient;

    @Value("spring.main.banner-mode")
    private String mode;

    public BaseClientAutoConfiguration(final NettyClientProperties properties)
    {
        nettyProperties = properties;
        // These statics are set when the configuration object is constructed, before the
        // nettyClient bean method runs.
        ErrorUtil.USER_ID = properties.getClientUserId();
        ErrorUtil.HOLD_CLAZZ = ExceptionHandler.class;
    }

    @PreDestroy
    public void close()
    {
        // Uses the instance stored by nettyClient(); the client is stopped before ExceptionHandler
        // is torn down.
        nettyClient.stop();
        ExceptionHandler.destory();
    }

    @Bean
    @Order(1)
    public INettyClient nettyClient()
    {
        // The instance is kept in a field as well as returned, so close can stop it.
        nettyClient = new NettyClient(nettyProperties);
        return nettyClient;
    }

}
