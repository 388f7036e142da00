package com.calnelor.apollo.client.base.api.helpers;

import com.calnelor.apollo.client.base.api.StartFactoryBinder;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.StringUtils;

/**
 * CLIENT HOLD
 *
 */
public abstract class AbstractClientHold implements IClientHold {
    /**
     * GET BINDER CLAZZ
     *
     * @return String
     */
    String getBinderClass() {
        // The binder is the configured main class, or StaticStartBinder when client.main.class is
        // unset. getBinderPath turns com.calnelor.apollo.client.impl.StaticStartBinder into
        // com/calnelor/apollo/client/impl/StaticStartBinder.class.
        return getMainClass();
    }

    /**
     * GET BINDER PATH
     *
     * @return String
     */
    String getBinderPath() {
        // 类名转为资源路径
        return StringUtils.replaceChars(getBinderClass(), ".", "/") + ".class";
    }

    /**
     * START FACTORY INTERFACE
     *
     * @param mainService Object
     * @return boolean
     */
    abstract public boolean isBaseService(Object mainService);

    /**
     * LEGAL BINDER
     *
     * @return StartFactoryBinder
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws ClassNotFoundException
     */
    abstract public StartFactoryBinder getLegalBinder() throws IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException, ClassNotFoundException;

    /**
     * HAS START
     *
     * @return boolean
     */
    public boolean hasStartMethod() {
        // A missing or blank client.main.method.start means there is no start method to call; a
        // whitespace-only name counts as blank.
        if (StringUtils.isBlank(getMethodStart())) {
            return false;
        }

        return true;
    }

    /**
     * HAS DESTORY
     *
     * @return boolean
     */
    public boolean hasDestoryMethod() {
        // Same rule for the destroy method name read from client.main.method.destory.
        if (StringUtils.isBlank(getMethodDestory())) {
            return false;
        }

        return true;
    }
}
