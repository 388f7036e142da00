package com.calnelor.apollo.client.base.api;

/**
 * 直接使用这个绑定工厂类
 *
 */
public interface StartFactoryBinder {
    /**
     * GET START FACTORY
     * 预留接口
     *
     * @return IStartFactory
     */
    IStartFactory getStartFactory();

    /**
     * GET SINGLETON
     *
     * @return StartFactoryBinder
     */
    StartFactoryBinder getSingleton();
}
