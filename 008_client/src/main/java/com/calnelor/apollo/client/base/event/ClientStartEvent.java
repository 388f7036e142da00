package com.calnelor.apollo.client.base.event;

/**
 * 事件：Client Start
 */
public class ClientStartEvent extends BusEvent {
    public ClientStartEvent(Object obj){
        // The event name is the simple class name, so a rename changes it.
        super(ClientStartEvent.class.getSimpleName(), obj);
    }
}
