/*
 * Spawns a new thread every 50 ms in an endless loop; each thread puts a timestamped string into
 * the shared ThreadLocal, keeps it for 50 ms, then ends.
 */
package com.calnelor.apollo.crypt;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadLocalTest {

    /**
     * One static instance is shared by every MyThread, but each thread reads back only the value
     * it set itself.
     */
    static ThreadLocal<String> threadLocal = new ThreadLocal<>();

    static ExecutorService executorService = Executors.newFixedThreadPool(100);

    public static void main(String[] args) throws InterruptedException {
        new ThreadLocalTest().init();
    }

    // Starts a new thread every 50 ms, without end.
    public void init() throws InterruptedException {
        while (true) {
            Thread.sleep(50);
            new Thread(new MyThread()).start();
        }
    }

    class MyThread implements Runnable {

        @Override
        public void run() {
            String msg = "private boolean enqueueMessage(MessageQueue queue, Message msg, long uptimeMillis) {  \n" +
                    "    msg.target = this;  \n" +
                    "    if (mAsynchronous) {  \n" +
                    "        msg.setAsynchronous(true);  \n" +
                    "    }  \n" +
                    "    return queue.enqueueMessage(msg, uptimeMillis);  \n" +
                    "}  "+System.currentTimeMillis();
            // Fills only the current thread's slot, so concurrent threads never overwrite each
            // other.
            threadLocal.set(msg);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clears the local variable only; the ThreadLocal entry still holds the string.
            msg = null;
        }
    }
}
