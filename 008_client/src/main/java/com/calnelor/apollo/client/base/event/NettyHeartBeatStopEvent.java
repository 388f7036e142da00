package com.calnelor.apollo.client.base.event;

/**
 * 事件：NettyHeartBeat Stop
 */
public class NettyHeartBeatStopEvent extends BusEvent {
    public NettyHeartBeatStopEvent(Object obj){
        // The event name is the simple class name, so a rename changes it.
        super(NettyHeartBeatStopEvent.class.getSimpleName(), obj);
    }
}
