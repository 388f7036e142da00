package com.calnelor.apollo.client.base.listener;

import com.google.common.collect.Lists;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.calnelor.apollo.client.base.ClientBaseRun;
import com.calnelor.apollo.client.base.event.ClientStartEvent;
import com.calnelor.apollo.client.base.event.ClientStopEvent;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监听：Client
 */
public class ClientListener extends EventListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private List<EventListener> listeners = Lists.newArrayList();

    @Subscribe
    @AllowConcurrentEvents
    public void start(ClientStartEvent event){
        EventBus eb = ClientBaseRun.getEventBus();
        RegisterListeners rls = RegisterListeners.getInstance();

        List<RegisterListener> listeners = rls.getListeners();
        // The loop bound comes from getRegisterSize, not from the list, so the two counts must
        // agree.
        int size = rls.getRegisterSize();

        // Index 0 is taken to be this listener, so posting starts at 1. The rest get their start
        // events in registration order.
        for (int i = 1; i < size; i++) { //除去自身的监听

            eb.post(listeners.get(i).getStartEvent());//事件调用
        }

    }

    @Subscribe
    @AllowConcurrentEvents
    public void stop(ClientStopEvent event){
        logger.debug("【STOP】"+event.getEvent());

        // This only marks this listener as not listening. No stop events are posted to the others.
        super.stop();
    }
    
}
