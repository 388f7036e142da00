package com.calnelor.apollo.client.base.event;

/**
 * 事件：CoreClient Start
 */
public class CoreClientStartEvent extends BusEvent {
    public CoreClientStartEvent(Object obj){
        // The event name is the simple class name, so a rename changes it.
        super(CoreClientStartEvent.class.getSimpleName(), obj);
    }
}
