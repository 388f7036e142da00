/*
 * Runs the core client on a pooled thread: call() sets the jar loader from ClassLoaderUtil as the
 * thread's context loader, then obtains and starts a factory. stop(), or recycle() on a dead
 * thread, destroys that factory and unloads the jar. A start failure reinitialises the shared
 * client context on CoreClientDeamonThread.
 */
package com.calnelor.apollo.client.base.upgrade;

import com.calnelor.apollo.client.base.api.IStartFactory;
import com.calnelor.apollo.client.base.api.helpers.StartFactory;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.utils.ErrorUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoreClientMainThread extends ApolloThread {

    private Logger logger = LoggerFactory.getLogger(CoreClientMainThread.class);

    private Upgrade upgrade = null;
    /**
     * Volatile so stop or recycle, run on another thread, see the factory assigned in call(); it
     * stays null if startup failed earlier.
     */
    private volatile IStartFactory iStartFactory;
    public CoreClientMainThread(String threadName) {
        setThreadName(threadName);
    }

    @Override
    public void stop() {
        super.stop();
        try {
            unInstall();
        } catch (Exception e) {
            logger.error(ErrorUtil.getStackMsg(e));
        }
    }

    @Override
    public void recycle() {
        // A live thread keeps its loaded jar; only a dead one is cleaned up.
        if(isDead()) {
            try {
                unInstall();
            } catch (Exception e) {
                logger.error(ErrorUtil.getStackMsg(e));
            }
        }
    }

    @Override
    public Object call() throws Exception {
        Thread.currentThread().setName(this.getThreadName());
        try {
            Thread.currentThread().setContextClassLoader(ClassLoaderUtil.loadJarFile());
            iStartFactory  = StartFactory.getIStartFactory();
            iStartFactory.start();
        } catch (Exception e) {
            logger.error("【核心客户端】出现异常-->{}", ErrorUtil.getStackMsg(e));
            CoreClientDeamonThread.clientContext.init();
        }
        return null;
    }

    private void unInstall() {
        if(null != iStartFactory) {
            iStartFactory.destroy();
        }

        // Runs even without a factory, so a jar loaded before a failed start is still released.
        ClassLoaderUtil.unLoadJar();
    }
}
