package com.calnelor.apollo.client.base.event;

/**
 * 事件：CoreClient Update Finished
 */
public class CoreClientUpdateFinishedEvent extends BusEvent {
    public CoreClientUpdateFinishedEvent(Object obj){
        // The event name is the simple class name, so a rename changes it.
        super(CoreClientUpdateFinishedEvent.class.getSimpleName(), obj);
    }
}
