/*
 * Runs a loop that periodically sends a heartbeat message for one user through the shared
 * NettyTCPClient. The loop ends when the thread is marked dead or heartbeats are disabled.
 */
package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.client.utils.SealedMessageBuilder;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pool.thread.ApolloThread;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NettyHeartBeatThread extends ApolloThread {
    private final static Logger log = LoggerFactory.getLogger(NettyHeartBeatThread.class);
    private String userId;
    private String nid;

    @Override
    public Object call() {
        Thread.currentThread().setName(getThreadName());
        // The enable.heart flag (default true) is read on every pass. The sleep comes first, so
        // the first beat goes out one interval after start; the interval defaults to 3000 ms.
        while (!isDead() && ClientConfig.getConfig().getBooleanProperty("enable.heart", true)) {
            try {
                Thread.sleep(ClientConfig.getConfig().getIntProperty("heart.beat.interval.mmt", 3000));
                // A blank nid is replaced by 1 once, and that value is kept for later beats.
                if (StringUtils.isBlank(nid)) {
                    nid = "1";
                }
                SealedMessage sealedMessage = SealedMessageBuilder.buildHeartBeatMessage("", userId, nid);
                NettyTCPClient.getInstance().sendMessage(sealedMessage);
            } catch (Exception e) {
                // Exceptions and Errors are only logged, so one failed send does not end the loop.
                log.error(e.getMessage());
            } catch (Error error){
                log.error(error.getMessage());
            }
        }

        return null;
    }

    public NettyHeartBeatThread(String userId, String nid) {
        this.userId = userId;
        this.nid = nid;
    }
}
