package com.calnelor.apollo.client.base.listener;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.calnelor.apollo.client.base.deamon.NettyHeartBeatThread;
import com.calnelor.apollo.client.base.event.NettyHeartBeatStartEvent;
import com.calnelor.apollo.client.base.event.NettyHeartBeatStopEvent;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.pool.thread.ApolloThreadPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监听：NettyHeartBeat
 */
public class NettyHeartBeatListener extends EventListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private static final String tName = "Netty-HeartBeat 心跳服务线程";
    private ApolloThread thread = null;

    @Subscribe
    @AllowConcurrentEvents
    public void start(NettyHeartBeatStartEvent event){
        thread = new NettyHeartBeatThread(tName);
        ApolloThreadPool.getInstance().submit(thread);

    }

    @Subscribe
    @AllowConcurrentEvents
    public void stop(NettyHeartBeatStopEvent event){
        logger.debug("【STOP】"+event.getEvent());

        if (thread == null) {
            logger.warn(String.format("call event \"%s\" 无效，[\"%s\"]未被启动！", event.getEvent(), tName));
            super.stop();
            return;
        }

        thread.stop();
        super.stop();
    }
}
