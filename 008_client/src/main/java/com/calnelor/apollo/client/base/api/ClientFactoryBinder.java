package com.calnelor.apollo.client.base.api;

/**
 * 直接使用这个绑定工厂类
 *
 */
public interface ClientFactoryBinder {
    /**
     * GET SEND FACTORY
     * 预留接口
     *
     * @return IClientFactory
     */
    IClientFactory getSendFactory();
}
