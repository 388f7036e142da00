/*
 * Reacts to Redis lifecycle events on the shared event bus. A start event runs AutoStartRedis. Its
 * success callback posts RedisCustomerStartEvent, which creates the consumer thread and submits it
 * to the thread pool. A failed start stops the client server instead. A stop event posts
 * RedisCustomerStopEvent to halt that consumer thread, shuts down the local Redis only when the
 * switch property is on, and then runs the base listener's stop. The autoStartRedis and thread
 * fields carry state from the start handlers to the stop handlers, so the stop handlers rely on
 * the start path having run first.
 */
package com.calnelor.apollo.client.base.listener;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.calnelor.apollo.client.base.ClientBaseRun;
import com.calnelor.apollo.client.base.event.BusEvent;
import com.calnelor.apollo.client.base.event.RedisCustomerStartEvent;
import com.calnelor.apollo.client.base.event.RedisCustomerStopEvent;
import com.calnelor.apollo.client.base.event.RedisStartEvent;
import com.calnelor.apollo.client.base.event.RedisStopEvent;
import com.calnelor.apollo.client.base.redis.AutoStartRedis;
import com.calnelor.apollo.client.base.redis.RedisCustomerThread;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.pool.thread.ApolloThreadPool;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RedisListener extends EventListener {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private AutoStartRedis autoStartRedis = null;
	
	private static final String tName = "Redis-Customer 消费线程";
	private ApolloThread thread = null; 
	
	private final static String REIDS_SWITCH = "redis.local.start.switch";

	/**
	 * /开启本地redis服务/*.
	 *
	 * @param event
	 *            the event
	 */
	@Subscribe
	@AllowConcurrentEvents
	public void start(RedisStartEvent event) {
		
			
		// The callbacks run on whatever thread calls autoStartRedis.start(), here the bus delivery
		// thread. startSuccess is also reached when the switch is off, so the consumer thread
		// starts even without a local Redis.
		autoStartRedis = new AutoStartRedis(new AutoStartRedis.RedisStateListener() {
			@Override
			public void startSuccess() {
				EventBus eb = ClientBaseRun.getEventBus();
				BusEvent event02 = new RedisCustomerStartEvent(null);
				eb.post(event02);
			}

			@Override
			public void startFail() {
				logger.error("【redis】redis启动失败，正在关闭客户端 ... ...");
				
				// Stopping the server with an empty argument array is the only reaction to a
				// failed Redis start.
				ClientBaseRun.getRunCommand().stopServer(new String[0]);
			}
		});
		autoStartRedis.start();
	}
	
	@Subscribe
	@AllowConcurrentEvents
	public void consume(RedisCustomerStartEvent event) {
		// Each RedisCustomerStartEvent replaces this field with a new thread, so consumeStop only
		// reaches the most recently submitted one.
		thread = new RedisCustomerThread(tName);
		ApolloThreadPool.getInstance().submit(thread);
	}
	
	
	@Subscribe
	@AllowConcurrentEvents
	public void consumeStop(RedisCustomerStopEvent event) {
		logger.debug("【STOP】"+ event.getEvent());
		
		thread.stop();
	}
	
	/**
	 * 监听器停止/*.
	 *
	 * @param event
	 *            the event
	 */
	@Subscribe
	@AllowConcurrentEvents
	public void stop(RedisStopEvent event) {
		logger.debug("【STOP】"+ event.getEvent());
		
		EventBus eb = ClientBaseRun.getEventBus();
		BusEvent event02 = new RedisCustomerStopEvent(null);
		eb.post(event02);
		// Uses the same key as AutoStartRedis.KEY_REDIS_LOCAL_START_SWITCH, so Redis is shut down
		// only when the same switch made start() try to launch it.
		String redis_switch = ClientConfig.getConfig().getProperty(REIDS_SWITCH);
		//如果配置中的开关开启，那么关闭本地的Redis
		if(StringUtils.equalsIgnoreCase(redis_switch, "on")
				) {
			autoStartRedis.stop();
		}
		super.stop();
	}
}
