package com.calnelor.apollo.client.base.web.starter.netty.heart;

import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.calnelor.apollo.client.base.web.starter.netty.NettyConnector;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.pool.thread.ApolloThreadPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for clients whose init starts a heartbeat: it wraps the given client in a
 * NettyHeartBeatThread and submits it to the shared ApolloThreadPool, and stop forwards to that
 * thread.
 */
public abstract class NettyHeartClient extends NettyConnector implements INettyClient
{
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Null until init runs; each call replaces it, so stop reaches only the latest heartbeat
     * thread.
     */
    private ApolloThread thread;

    @Override
    public void init(INettyClient client)
    {
        startHearBeat(client);
    }

    protected void startHearBeat(INettyClient client)
    {
        thread = new NettyHeartBeatThread(client);
        ApolloThreadPool.getInstance().submit(thread);
    }

    @Override
    public void stop()
    {
        if (thread != null)
        {
            thread.stop();
        }
        else
        {
            logger.warn("【Netty Client 心跳服务未初始化】");
        }
    }

}
