package com.calnelor.apollo.components.zkh.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 供非Spring管理的线程按名称取Bean
 */
@Component
public class SpringUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext ac) throws BeansException {
        SpringUtil.applicationContext = ac;
    }

    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }
}
