package com.calnelor.apollo.client.base.event;

/**
 * 事件：EventBus 事件超类
 */
public class BusEvent {

    /**
     * 事件名称
     */
    private final String event;

    /**
     * 事件内容
     */
    private final Object obj;

    public BusEvent(String event, Object obj) {
        this.event = event;
        this.obj = obj;
    }

    public String getEvent() {
        return event;
    }

    public Object getObj() {
        return obj;
    }
}
