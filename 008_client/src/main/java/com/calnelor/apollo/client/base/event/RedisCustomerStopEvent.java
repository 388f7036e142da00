package com.calnelor.apollo.client.base.event;

/**
 * 事件：RedisCustomer Stop
 */
public class RedisCustomerStopEvent extends BusEvent {
    public RedisCustomerStopEvent(Object obj){
        // The event name is the simple class name, so a rename changes it.
        super(RedisCustomerStopEvent.class.getSimpleName(), obj);
    }
}
