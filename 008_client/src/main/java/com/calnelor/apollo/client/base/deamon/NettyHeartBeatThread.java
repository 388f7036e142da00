package com.calnelor.apollo.client.base.deamon;

import com.calnelor.apollo.client.base.transport.NettyTCPClient;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程服务：Netty 心跳, 定时向服务端发送 keepAlived
 */
public class NettyHeartBeatThread extends ApolloThread {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private ClientConfig clientConfig = ClientConfig.getConfig();

    public NettyHeartBeatThread(String threadName) {
        this.setThreadName(threadName);
    }

    @Override
    public Object call() throws Exception {
        Thread.currentThread().setName(this.getThreadName());
        while (!isDead() && clientConfig.getBooleanProperty("enable.heart", true)) {
            try {
                Thread.sleep(clientConfig.getIntProperty("heart.beat.interval.mmt", 3000));
                SealedMessage.Header header = new SealedMessage.Header(clientConfig.getProperty("client.userId"), "keepAlived1", new HashMap<>());
                NettyTCPClient.getValidNettyClient().sendMsg(new SealedMessage(header, new SealedMessage.Payload("")));
            } catch (Exception e) {
                logger.error(String.format("心跳发送 exception：%s", ErrorUtil.getStackMsg(e)));
            }
        }
        return null;
    }
}
