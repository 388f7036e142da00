package com.calnelor.apollo.client.base.event;

/**
 * 事件：CoreClient Stop
 */
public class CoreClientStopEvent extends BusEvent {
    public CoreClientStopEvent(Object obj){
        // The event name is the simple class name, so a rename changes it.
        super(CoreClientStopEvent.class.getSimpleName(), obj);
    }
}
