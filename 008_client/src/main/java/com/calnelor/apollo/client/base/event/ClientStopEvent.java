package com.calnelor.apollo.client.base.event;

/**
 * 事件：Client Stop
 */
public class ClientStopEvent extends BusEvent {
    public ClientStopEvent(Object obj){
        // The event name is the simple class name, so a rename changes it.
        super(ClientStopEvent.class.getSimpleName(), obj);
    }
}
