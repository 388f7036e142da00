package com.calnelor.apollo.client.base.api.helpers;

import com.calnelor.apollo.config.ClientConfig;

/**
 * CLIENT HOLD
 *
 */
public interface IClientHold {

    /**
     * START BINDER
     */
    String STATIC_START_BINDER_PATH = "com/calnelor/apollo/client/impl/StaticStartBinder.class";

    /**
     * CLASS
     */
    String STATIC_START_BINDER_CLASS = "com.calnelor.apollo.client.impl.StaticStartBinder";

    /**
     * GET START METHOD
     *
     * @return String
     */
    default String getMethodStart() {
        // Returns whatever is configured; AbstractClientHold treats a missing or blank value as no
        // start method.
        return ClientConfig.getConfig().getProperty("client.main.method.start");
    }

    /**
     * GET DESTORY METHOD
     *
     * @return String
     */
    default String getMethodDestory() {
        return ClientConfig.getConfig().getProperty("client.main.method.destory");
    }

    /**
     * GET MAIN CLASS
     *
     * @return String
     */
    default String getMainClass() {
        // Falls back to STATIC_START_BINDER_CLASS; STATIC_START_BINDER_PATH is the same class
        // written as a resource path.
        return ClientConfig.getConfig().getProperty("client.main.class", STATIC_START_BINDER_CLASS);
    }
}
