/*
 * Lazily created singleton factory that exposes one ClientService shared by all callers.
 */
package com.calnelor.apollo.client.base.api.helpers;

import com.calnelor.apollo.client.base.api.IClientFactory;
import com.calnelor.apollo.client.base.api.IClientService;

/**
 * CLIENT HOLD FACTORY
 *
 */
public final class ApolloClientFactory implements IClientFactory {

    static ApolloClientFactory instance = null;

    /**
     * Built together with the factory, so creating the singleton runs ClientService's constructor,
     * which starts the main thread and the Netty client.
     */
    private IClientService clientService = new ClientService();

    /**
     * GET SINGLETON
     *
     * @return ApolloClientFactory
     */
    public static ApolloClientFactory getInstance() {
        //单例模式
        //双重检查机制
        //看看是否需要进行同步
        if (null == instance) {
            synchronized (ApolloClientFactory.class) {
                // The second check inside the lock keeps two racing threads from both creating an
                // instance.
                if (null == instance) {
                    instance = new ApolloClientFactory();
                }
            }
        }
        return instance;
    }


    /**
     * 单例模式，构造函数是私有函数
     */
    private ApolloClientFactory() {
    }


    /**
     * GET SERVICE
     *
     * @return IClientService
     */
    @Override
    public IClientService getService() {
        return this.clientService;
    }
}
