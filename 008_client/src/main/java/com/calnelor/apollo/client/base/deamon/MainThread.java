package com.calnelor.apollo.client.base.deamon;

import com.calnelor.apollo.client.base.ClientBaseRun;
import com.calnelor.apollo.pool.thread.ApolloThread;

/**
 * 线程服务：主线程
 */
public class MainThread extends ApolloThread {

    public MainThread(String threadName) {
        this.setThreadName(threadName);
    }

    @Override
    public void stop() {
        super.stop();
        // The base stop runs first. Only then is the client base called with "stop".
        ClientBaseRun.loadClientBase(new String[]{"stop"});
    }

    @Override
    public void recycle() {
        super.recycle();
    }

    @Override
    public Object call() throws Exception {
        Thread.currentThread().setName(this.getThreadName());
        // The only effect is the blocking start call. The result is always null.
        ClientBaseRun.loadClientBase(new String[]{"start"});
        return null;
    }
}
