/*
 * Keeps one process-wide SpringClientStartFactory behind the StartFactoryBinder interface. build
 * and getSingleton return the same instance, created eagerly, so all callers share the factory's
 * start state.
 */
package com.calnelor.apollo.client.base.upgrade.spring;

import com.calnelor.apollo.client.base.api.IStartFactory;
import com.calnelor.apollo.client.base.api.StartFactoryBinder;

public class SpringStaticStartBinder implements StartFactoryBinder{
    private final static StartFactoryBinder SINGLETON = new SpringStaticStartBinder();
    private final IStartFactory startFactory;

    public static SpringStaticStartBinder build() {
        // The cast holds because the field is only ever assigned a SpringStaticStartBinder.
        return (SpringStaticStartBinder) SINGLETON;
    }

    private SpringStaticStartBinder() {
        this.startFactory = new SpringClientStartFactory();
    }
    @Override
    public IStartFactory getStartFactory(){
        return this.startFactory;
    }

    @Override
    public StartFactoryBinder getSingleton() {
        return SINGLETON;
    }
}
