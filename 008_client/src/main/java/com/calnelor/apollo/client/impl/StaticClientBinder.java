/*
 * Exposes the shared factory from ApolloClientFactory.getInstance() through the
 * ClientFactoryBinder interface.
 */
package com.calnelor.apollo.client.impl;

import com.calnelor.apollo.client.base.api.ClientFactoryBinder;
import com.calnelor.apollo.client.base.api.IClientFactory;
import com.calnelor.apollo.client.base.api.helpers.ApolloClientFactory;

public class StaticClientBinder implements ClientFactoryBinder {
    private static StaticClientBinder SINGLETON;
    private final IClientFactory clientFactory;

    public static final StaticClientBinder getSingleton() {
        // Each call builds a new binder and overwrites the static field, so the binders differ
        // between calls while each wraps whatever getInstance returns.
        SINGLETON = new StaticClientBinder();
        return SINGLETON;
    }

    private StaticClientBinder() {
        this.clientFactory =ApolloClientFactory.getInstance();
    }

    @Override
    public IClientFactory getSendFactory() {
        return clientFactory;
    }
}
