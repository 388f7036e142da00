package com.calnelor.apollo.client.base.api.helpers;

import com.calnelor.apollo.client.base.api.IStartFactory;
import com.calnelor.apollo.client.base.api.StartFactoryBinder;
import com.calnelor.apollo.client.base.upgrade.ClassLoaderUtil;
import com.calnelor.apollo.client.base.upgrade.spring.SpringClientStartFactory;
import com.calnelor.apollo.client.base.upgrade.spring.SpringStaticStartBinder;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * START FACTORY：按 client.main.class 绑定核心客户端的启动工厂
 *
 */
public final class StartFactory {

    private final static Logger logger = LoggerFactory.getLogger(StartFactory.class);

    private static final AbstractClientHold HOLD = new AbstractClientHold() {

        @Override
        public boolean isBaseService(Object mainService) {
            return mainService instanceof StartFactoryBinder;
        }

        @Override
        public StartFactoryBinder getLegalBinder() throws IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException, ClassNotFoundException {
            // 从核心客户端Jar加载主类
            Object mainService = ClassLoaderUtil.loadJarFile().loadClass(getBinderClass()).getDeclaredConstructor().newInstance();
            if (isBaseService(mainService)) {
                return ((StartFactoryBinder) mainService).getSingleton();
            }
            // 否则按 Spring Boot 客户端启动
            SpringStaticStartBinder binder = SpringStaticStartBinder.build();
            ((SpringClientStartFactory) binder.getStartFactory()).loadClientHold(this);
            return binder;
        }
    };

    private StartFactory() {
    }

    /**
     * GET START FACTORY
     *
     * @return IStartFactory
     */
    public static IStartFactory getIStartFactory() throws IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException, ClassNotFoundException {
        StartFactoryBinder binder = HOLD.getLegalBinder();
        logger.info("核心客户端[{}] 绑定：{}", HOLD.getBinderPath(), binder.getClass().getName());
        return binder.getStartFactory();
    }
}
