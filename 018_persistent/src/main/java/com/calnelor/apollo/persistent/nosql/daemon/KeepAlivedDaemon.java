/*
 * Runs as a background task that, while alive, calls refresh on the shared MongoDB client and
 * sleeps five seconds between rounds.
 */
package com.calnelor.apollo.persistent.nosql.daemon;

import com.calnelor.apollo.persistent.nosql.MongoDBClient;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.utils.ErrorUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeepAlivedDaemon extends ApolloThread {
    private Logger logger = LoggerFactory.getLogger(KeepAlivedDaemon.class);

    private String threadName = "守护MongoDB切换线程";

    /**
     * Shared run counter: call enters its loop only when the counter is 0 and then raises it, and
     * stop lowers it so a later run can start the loop again.
     */
    public static volatile int runtimes = 0;

    @Override
    public void stop() {
        //自减少，保证可以重启
        runtimes--;
        super.stop();
    }

    public Object call() throws Exception {
        if (runtimes == 0) {
           runtimes ++;
           while (!isDead()) {
                logger.info("开始启动monnogdb刷新");
                MongoDBClient.getClient().refresh();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    logger.error(ErrorUtil.getStackMsg(e));
                }
                logger.info("monnogdb刷新成功");
            }
        }
        return null;
    }
}
