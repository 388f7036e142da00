package com.calnelor.apollo.client.base.event;

/**
 * 事件：CoreClient Update Start
 */
public class CoreClientUpdateStartEvent extends BusEvent {
    public CoreClientUpdateStartEvent(Object obj){
        // The event name is the simple class name, so a rename changes it.
        super(CoreClientUpdateStartEvent.class.getSimpleName(), obj);
    }
}
