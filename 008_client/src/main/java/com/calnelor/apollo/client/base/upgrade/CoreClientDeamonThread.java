/*
 * Supervises the core client. A Timer ticks every 15 seconds, and whenever the shared context
 * state is INITIALIZE it moves the state to START, stops the previously numbered main thread and
 * submits a new CoreClientMainThread to the pool. The START, STOP and UPDATING states leave the
 * running thread alone. recycle restarts supervision when this thread is dead or the state is
 * STOP, and stop cancels the timer, stops the main thread and marks the state STOP.
 */
package com.calnelor.apollo.client.base.upgrade;

import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.pool.thread.ApolloThreadPool;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @desc  客户端Deamon
 */
public class CoreClientDeamonThread extends ApolloThread {

    private static Logger logger = LoggerFactory.getLogger(CoreClientDeamonThread.class);

    /**
     * @desc 核心客户端实例
     */
    private volatile CoreClientMainThread coreClientMainThread = null;
    /**
     * @desc core client future
     */
    private volatile Future coreClientFuture = null;

    /**
     * @desc 上下文
     */
    public static volatile IClientContext clientContext = new CleintContext();
    /**
     * @desc 检测间隔时间
     */
    private final Long SPEND_TIME = 15 * 1000L;

    private Timer timer = null;


    public CoreClientDeamonThread(String threadName) {
        setThreadName(threadName);

    }

    @Override
    public void stop() {
        super.stop();
        // Expects start to have run and at least one tick to have created a main thread, since
        // both timer and coreClientMainThread are dereferenced here.
        timer.cancel();
        //移除主线程
        coreClientMainThread.stop();
        // 停止状态
        clientContext.stop();

    }

    @Override
    public void recycle() {
        // A STOP state alone is enough to trigger a restart, even while the base thread is alive.
        if(isDead() || clientContext.getState() == ClientState.STOP) {

            start();
        }
    }

    @Override
    public Object call() throws Exception {
        Thread.currentThread().setName(this.getThreadName());
        start();
        return null;
    }

    private void start() {
        timer = new Timer();
        // Resetting the state to INITIALIZE makes the first tick, which runs at once with delay 0,
        // launch a fresh main thread.
        clientContext.init();
        timer.schedule(createCustomerTimerTask(), 0, SPEND_TIME);
        logger.info("【核心客户端---运行状态检测监控】启动成功！");
        super.recycle();
    }
    private final AtomicInteger atomicInteger = new AtomicInteger(0);

    /**
     * @desc 定时任务
     * @return
     */
    protected TimerTask createCustomerTimerTask() {

        TimerTask task = new TimerTask() {

            @Override

            public void run() {

                try {

                    logger.debug("<<<<客户端启动检测>>>>");

                    final ClientState state = clientContext.getState();

                    switch (state) {

                        case INITIALIZE:

                            clientContext.start();

                            logger.info("核心客户端[[启动中]]... ...");

                            // Thread names carry the counter. On the first tick the counter is 0,
                            // so the stop targets the name ending in 0 and the new thread gets the
                            // name ending in 1; the next launch stops 1 and starts 2.
                            ApolloThreadPool.getInstance().stopThread("核心客户端client 线程" + atomicInteger.get());

                            coreClientMainThread = new CoreClientMainThread("核心客户端client 线程" + atomicInteger.addAndGet(1));

                            coreClientFuture = ApolloThreadPool.getInstance().submit(coreClientMainThread);


                            break;

                        case START:
                            break;

                        default:

                            logger.debug("核心客户端 >>>> {}", state);

                            break;

                    }

                } catch (Exception e) {

                    logger.error("客户端启动异常", e);

                }

            }

        };

        return task;

    }

}
