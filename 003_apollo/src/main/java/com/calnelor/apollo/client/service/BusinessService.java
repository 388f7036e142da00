/*
 * Four static fixed pools of 16 threads each, created when the class first loads and shared by all
 * callers. Tasks beyond a pool's 16 running ones wait in its unbounded queue.
 */
package com.calnelor.apollo.client.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BusinessService {

    /**
     * 销方开票指令结果反馈任务队列
     */
    public static final ExecutorService sellerInvoicePushPool = Executors.newFixedThreadPool(16);

    /**
     * 结算(格式)结果反馈任务队列
     */
    public static final ExecutorService settlementResultPool = Executors.newFixedThreadPool(16);

    /**
     * 销方开票结果反馈任务队列
     */
    public static final ExecutorService sellerInvoiceInstructionResultPool = Executors.newFixedThreadPool(16);

    /**
     * 进项发票交付任务队列
     */
    public static final ExecutorService invoicePurchaserPushPool = Executors.newFixedThreadPool(16);
}
