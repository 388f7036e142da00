package com.calnelor.apollo.client.base.event;

/**
 * 事件：RedisClient Stop
 */
public class RedisStopEvent extends BusEvent {
    public RedisStopEvent(Object obj){
        // The event name is the simple class name, so a rename changes it.
        super(RedisStopEvent.class.getSimpleName(), obj);
    }
}
