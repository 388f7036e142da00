/*
 * Gives one shared asynchronous bus that routes each posted event to the listener for its type.
 */
package com.calnelor.apollo.logger.mlogger.msgbus;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.Executors;

/**
 * @description: 事件总线
 */
public class WarnEventBus {
    /**
     * Up to eight deliveries run in parallel, and post returns before listeners finish.
     */
    public static final EventBus bus = new AsyncEventBus(Executors.newFixedThreadPool(8));

    static{
        // Registered in the static initialiser, so both listeners are in place before the first
        // post.
        bus.register(new DDErrorListener());
        bus.register(new ErrorMailListener());
    }
}
