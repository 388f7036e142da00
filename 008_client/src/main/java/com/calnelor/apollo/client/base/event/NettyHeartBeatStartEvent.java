package com.calnelor.apollo.client.base.event;

/**
 * 事件：NettyHeartBeat Start
 */
public class NettyHeartBeatStartEvent extends BusEvent {
    public NettyHeartBeatStartEvent(Object obj){
        // The event name is the simple class name, so a rename changes it.
        super(NettyHeartBeatStartEvent.class.getSimpleName(), obj);
    }
}
