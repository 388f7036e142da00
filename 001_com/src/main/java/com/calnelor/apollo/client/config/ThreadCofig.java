/*
 * Runs SalesBillUploadThread tasks on one shared pool of 16 fixed threads, created when the class
 * loads; tasks beyond 16 wait in the pool's queue.
 */
package com.calnelor.apollo.client.config;

import com.calnelor.apollo.client.listener.SalesBillUploadThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadCofig {

  private static ExecutorService salesBillUploadPool = Executors.newFixedThreadPool(16);

  public static void salesBillUploadExecutorStart(SalesBillUploadThread salesBillUploadThread) {

    salesBillUploadPool.submit(salesBillUploadThread);

  }

  public static void salesBillUploadExecutorStop() {

    // shutdown lets queued and running tasks finish but refuses new ones, so any later
    // salesBillUploadExecutorStart call is rejected.
    salesBillUploadPool.shutdown();

  }

}
