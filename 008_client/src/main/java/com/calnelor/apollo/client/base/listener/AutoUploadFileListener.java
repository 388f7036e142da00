package com.calnelor.apollo.client.base.listener;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.calnelor.apollo.client.base.deamon.UploadFileThread;
import com.calnelor.apollo.client.base.event.AutoUploadFileStartEvent;
import com.calnelor.apollo.client.base.event.AutoUploadFileStopEvent;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.pool.thread.ApolloThreadPool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监听：AutoUploadFile
 */
public class AutoUploadFileListener extends EventListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private static final String tName = "Core-Client 自启动线程";
    private ApolloThread thread = null;

    @Subscribe
    @AllowConcurrentEvents
    void start(AutoUploadFileStartEvent event){
        // Each start event replaces the stored thread. Only the latest one can be reached by stop.
        thread = new UploadFileThread(tName);
        ApolloThreadPool.getInstance().submit(thread);
    }

    @Subscribe
    @AllowConcurrentEvents
    void stop(AutoUploadFileStopEvent event){
        logger.debug("【STOP】"+event.getEvent());

        // A stop that arrives before any start logs a warning and leaves the listener listening.
        if (thread == null) {
            logger.warn(String.format("call event \"%s\" 无效，[\"%s\"]未被启动！", event.getEvent(), tName));
            return;
        }

        // The thread stops first, then the listener flag is cleared. The thread reference is kept.
        thread.stop();
        super.stop();
    }
}
