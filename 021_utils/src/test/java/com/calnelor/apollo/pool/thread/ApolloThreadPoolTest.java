package com.calnelor.apollo.pool.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ApolloThreadPoolTest {

    @Test
    void runsStopsAndRecycles() throws Exception {
        AtomicInteger rounds = new AtomicInteger();
        CountDownLatch running = new CountDownLatch(3);
        ApolloThread thread = new ApolloThread() {
            @Override
            public Object call() throws Exception {
                while (!isDead()) {
                    rounds.incrementAndGet();
                    running.countDown();
                    Thread.sleep(10);
                }
                return null;
            }
        };
        thread.setThreadName("test-loop");
        ApolloThreadPool pool = ApolloThreadPool.getInstance();
        Future<Object> future = pool.submit(thread);
        assertTrue(running.await(5, TimeUnit.SECONDS));
        assertFalse(thread.isDead());

        pool.stopThread("test-loop");
        assertTrue(thread.isDead());
        assertTrue(future.isDone());

        // 吞掉中断的循环线程，关闭线程池后也按 isDead() 退出
        AtomicInteger spins = new AtomicInteger();
        ApolloThread stubborn = new ApolloThread() {
            @Override
            public Object call() {
                while (!isDead()) {
                    spins.incrementAndGet();
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException ignored) {
                    }
                }
                return null;
            }
        };
        pool.submit(stubborn);
        pool.checkAlived();
        assertFalse(stubborn.isDead());

        pool.shutDown();
        assertTrue(stubborn.isDead());
        Thread.sleep(50);
        int spun = spins.get();
        Thread.sleep(50);
        assertEquals(spun, spins.get());
        int before = rounds.get();
        Thread.sleep(50);
        assertEquals(before, rounds.get());
    }
}
