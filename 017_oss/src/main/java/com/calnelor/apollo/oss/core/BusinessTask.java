/*
 * Endless consumer that moves sealed messages from ApolloOssServe's queue into
 * ApolloOssClient.batchPutSealedMessage. A round blocks on take, drains more, optionally pauses,
 * sends, and clears the list in finally, so a failed batch is logged and not resent.
 */
package com.calnelor.apollo.oss.core;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * oss写入队列消费者(支持批量消息) 消费队列数据到oss
 */
public class BusinessTask implements Runnable {
    private static Logger LOGGER = LoggerFactory.getLogger(BusinessTask.class);

    private List<SealedMessage> items;

    @Override
    public void run() {
        items = new CopyOnWriteArrayList<>();

        while (true) {
            try {
                SealedMessage item = ApolloOssServe.getInstance().take();
                if(null == item){
                    continue;
                }else {
                    // A batch holds at most 51 messages: up to 50 drained plus the taken one,
                    // which is added last.
                    ApolloOssServe.getInstance().drainTo(items, 50);
                    // Fewer than 20 drained triggers a 100 ms pause; messages arriving then go
                    // into the next batch.
                    if(items.size() < 20){//中和tps
                        TimeUnit.MILLISECONDS.sleep(100);
                    }
                    items.add(item);
                    ApolloOssClient.getInstance().batchPutSealedMessage(items);
                }
            } catch (Exception e) {
                LOGGER.error(ErrorUtil.getStackMsg(e));
            } catch (Error error){
                LOGGER.error(ErrorUtil.getStackMsg(error));
            }finally {
                items.clear();
            }
        }
    }
}
