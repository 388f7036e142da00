package com.calnelor.apollo.client.base.event;

/**
 * 事件：AutoUploadFile Start
 */
public class AutoUploadFileStartEvent extends BusEvent {
    public AutoUploadFileStartEvent(Object obj){
        // The event name is this class's simple name, so renaming the class changes it.
        super(AutoUploadFileStartEvent.class.getSimpleName(), obj);
    }
}
