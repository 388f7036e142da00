package com.calnelor.apollo.client.netty.sync;

import com.calnelor.apollo.cache.Type;
import com.calnelor.apollo.cache.redis.util.RedisUtil;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 同步应答：sync.switch 开启时，其它节点收到的应答由 ReceiveMessageThread 写入 redis
 * (key = userId + requestName + payLoadId)，这里为仍在等待的同步请求取回应答
 */
public class ResponseThread extends ApolloThread {
    private static final Logger log = LoggerFactory.getLogger(ResponseThread.class);

    public ResponseThread() {
        setThreadName("responseThread");
    }

    @Override
    public Object call() throws Exception {
        Thread.currentThread().setName(getThreadName());
        while (!isDead() && ClientConfig.getConfig().getBooleanProperty("sync.switch", false)) {
            try {
                for (Map.Entry<String, ArrayBlockingQueue<SealedMessage>> entry : MCFactory.REQUEST_RESPONSE.entrySet()) {
                    if (entry.getValue().isEmpty()) {
                        String json = RedisUtil.getInstance(Type.IN).get(entry.getKey());
                        if (StringUtils.isNotBlank(json)) {
                            entry.getValue().offer(JacksonUtil.getInstance().fromJson(json, SealedMessage.class));
                        }
                    }
                }
                Thread.sleep(100);
            } catch (Exception e) {
                log.error(ErrorUtil.getStackMsg(e));
            }
        }
        return null;
    }
}
