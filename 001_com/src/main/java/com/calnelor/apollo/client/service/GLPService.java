/*
 * Holds process-wide static thread pools that are created when the class is first loaded. Seven of
 * them are fixed pools of 16 threads with unbounded work queues, and one is a bounded executor
 * sized from configuration.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.client.GLPConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GLPService {
	public final Logger logger = LoggerFactory.getLogger(getClass());	
	//单张业务单上传反馈
	public static final ExecutorService salesBillResultPool = Executors.newFixedThreadPool(16);

	public static final ExecutorService salesBillActionResultPool = Executors.newFixedThreadPool(16);

	public static final ExecutorService salesBillExcelPushPool = Executors.newFixedThreadPool(16);

	public static final ExecutorService salesBillInvoicePushPool = Executors.newFixedThreadPool(16);

	public static final ExecutorService salesBillOperationActionPool = Executors.newFixedThreadPool(16);
		
	/**
	 * 上传购方发票
	 */
	public static final ExecutorService purchaserInvoicePushPool = Executors.newFixedThreadPool(16);
	
	/**
	 * 上传发票结果
	 */
	public static final ExecutorService invoiceAuthUploadResultPool = Executors.newFixedThreadPool(16);	
	
	/**
	 * Core and maximum size both come from GLPConfig.CORE_POOL_SIZE, so a non-numeric value fails
	 * class initialization. Because the two sizes are equal, the 5-second keep-alive never shrinks
	 * the pool. Once 102,400 tasks are queued, further submits are rejected with
	 * RejectedExecutionException by the default abort policy.
	 */
	public static ThreadPoolExecutor purchaserInvoicePushExecutor = new ThreadPoolExecutor(  
            Integer.parseInt(GLPConfig.CORE_POOL_SIZE),
            Integer.parseInt(GLPConfig.CORE_POOL_SIZE), 5,  
            TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(1024*100));
}
