package com.calnelor.apollo.client.base.event;

/**
 * 事件：AutoUploadFile Stop
 */
public class AutoUploadFileStopEvent extends BusEvent {
    public AutoUploadFileStopEvent(Object obj){
        // The event name is the simple class name, so a rename changes it.
        super(AutoUploadFileStopEvent.class.getSimpleName(), obj);
    }
}
