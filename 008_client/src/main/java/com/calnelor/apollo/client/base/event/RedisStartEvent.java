package com.calnelor.apollo.client.base.event;

/**
 * 事件：RedisClient Start
 */
public class RedisStartEvent extends BusEvent {
    public RedisStartEvent(Object obj){
        // The event name is the simple class name, so a rename changes it.
        super(RedisStartEvent.class.getSimpleName(), obj);
    }
}
