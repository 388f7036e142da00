package com.calnelor.apollo.client.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 持有 Spring 上下文, 供非 Spring 管理的线程取 bean.
 * 作为 ApplicationContextInitializer(META-INF/spring.factories) 在上下文刷新前登记, 接收线程启动时即可用
 */
public class SpringContextUtil implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    private static ApplicationContext applicationContext;

    @Override
    public void initialize(ConfigurableApplicationContext context) {
        setApplicationContext(context);
    }

    public static void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }
}
