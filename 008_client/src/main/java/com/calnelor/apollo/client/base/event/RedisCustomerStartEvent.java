package com.calnelor.apollo.client.base.event;

/**
 * 事件：RedisCustomer Start
 */
public class RedisCustomerStartEvent extends BusEvent {
    public RedisCustomerStartEvent(Object obj){
        // The event name is the simple class name, so a rename changes it.
        super(RedisCustomerStartEvent.class.getSimpleName(), obj);
    }
}
