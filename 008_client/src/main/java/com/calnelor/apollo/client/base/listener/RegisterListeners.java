/*
 * Builds, once per lifetime of the singleton, the ordered list of listener registrations the
 * client drives, plus a map from each listener's simple class name to its position in that list.
 * getInstance creates the instance under a class lock and fills it through register, where the
 * client type property decides whether the Redis and auto-upload listeners are included. Lookups
 * by name go through the map to an index and then to the list, so both structures must grow
 * together; addRegister keeps them aligned using the static size counter. destory empties both and
 * drops the instance, so the next getInstance rebuilds them.
 */
package com.calnelor.apollo.client.base.listener;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.calnelor.apollo.client.base.event.AutoUploadFileStartEvent;
import com.calnelor.apollo.client.base.event.AutoUploadFileStopEvent;
import com.calnelor.apollo.client.base.event.BusEvent;
import com.calnelor.apollo.client.base.event.ClientStartEvent;
import com.calnelor.apollo.client.base.event.ClientStopEvent;
import com.calnelor.apollo.client.base.event.CoreClientStartEvent;
import com.calnelor.apollo.client.base.event.CoreClientStopEvent;
import com.calnelor.apollo.client.base.event.NettyHeartBeatStartEvent;
import com.calnelor.apollo.client.base.event.NettyHeartBeatStopEvent;
import com.calnelor.apollo.client.base.event.RedisStartEvent;
import com.calnelor.apollo.client.base.event.RedisStopEvent;
import com.calnelor.apollo.config.ClientConfig;

import java.util.List;
import java.util.Map;

/**
 * 监听器注册表
 * 
 *ClientListener --> 客户端监听；
 *NettyHeartBeatListener --> 心跳监听器；
 *RedisListener --> 开启Redis服务且开启消费线程监听器（仅 client 类型）；
 *CoreClientListener --> 核心客户端监听器；
 *AutoUploadFileListener --> 自动上传文件监听器（仅 client 类型）；
 *
 *
 */
public final class RegisterListeners {

	private RegisterListeners() {}

	private static RegisterListeners registerListeners = null;
	
	//因为监听器不唯一，所以注册表中的监听器集合要并列用集合来保存
	public List<RegisterListener> listeners = Lists.newArrayList(); 
	
	/**
	 * Keys are simple class names from getRegisterName. A second listener of the same class would
	 * overwrite the earlier index, while its entry stays in the list.
	 */
	private Map<String, Integer> maps = Maps.newHashMap();
	
	public static  RegisterListeners getInstance() {
		 if(registerListeners == null) {
			 synchronized (RegisterListeners.class) {
				 if(registerListeners == null) {
					 registerListeners = new  RegisterListeners();
				     registerListeners.register();
				 }
			 }
		 }
	     return registerListeners;
	 }
	 
	/**
	 * Static and shared across instances, this equals the next free list index, which is why
	 * destory resets it before a rebuild.
	 */
	private static int size = 0;
	/**
	 * 注册事件信息；
	 */
	private void register() {
		
		ClientConfig clientConfig = ClientConfig.getConfig();
		// Defaults to client when unset and is compared ignoring case, so CLIENT also enables the
		// client-only listeners.
		String clientType = clientConfig.getProperty("client.server.type", "client");
		
		
		
		
		EventListener _listener = new ClientListener();
		BusEvent _startEvent = new ClientStartEvent(null);
		BusEvent _stopEvent = new ClientStopEvent(null);
		
		addRegister(_listener, _startEvent, _stopEvent);
		
		
		
		_listener = new NettyHeartBeatListener();
		_startEvent = new NettyHeartBeatStartEvent(null);
		_stopEvent = new NettyHeartBeatStopEvent(null);
		addRegister(_listener, _startEvent, _stopEvent);

		
		// Registration order with type client gives indices ClientListener 0,
		// NettyHeartBeatListener 1, RedisListener 2, CoreClientListener 3, AutoUploadFileListener
		// 4. Any other type gives ClientListener 0, NettyHeartBeatListener 1, CoreClientListener
		// 2.
		boolean isClient = false;
		
		if("client".equalsIgnoreCase(clientType)) {
			
			
			isClient = true;
			_listener = new RedisListener();
			_startEvent = new RedisStartEvent(null);
			_stopEvent = new RedisStopEvent(null);
			addRegister(_listener, _startEvent, _stopEvent);
			

		}
		
		_listener = new CoreClientListener();
		_startEvent = new CoreClientStartEvent(null);
		_stopEvent = new CoreClientStopEvent(null);
		addRegister(_listener, _startEvent, _stopEvent);
		
		
		if(isClient) {
			
			_listener = new AutoUploadFileListener();
			_startEvent = new AutoUploadFileStartEvent(null);
			_stopEvent = new AutoUploadFileStopEvent(null);
			
			addRegister(_listener, _startEvent, _stopEvent);
			
		}
		
		
	}
	
	private void addRegister(EventListener _listener, BusEvent _startEvent, BusEvent _stopEvent) {
		RegisterListener listener = null;
		listener = RegisterListener.newListener(_listener, _startEvent, _stopEvent);
		listeners.add(listener);
		
		// size++ stores the current value and then increments it, so the mapped index matches the
		// position just appended; the first call maps to 0.
		maps.put(getRegisterName(_listener.getClass()), size++);
	}
	
	/**
	 * 根据监听器名称获取注册监听器集合对应的下标；
	 */
	public Integer getIndex(String  listenerName) {
		Integer index = maps.get(listenerName);
		
		return index;
	}
	
	//根据监听器名称查找监听器
	
	public RegisterListener getListener(String  listenerName) {
		Integer index = getIndex(listenerName);
		
		// An unregistered name yields a null index, and unboxing it for list access throws
		// NullPointerException.
		return listeners.get(index);
	}
	/**
	 * 获取注册监听器集合；
	 */
	
	public List<RegisterListener> getListeners(){
		return listeners;
	}
	
	/**
	 * 获取注册监听器集合事件个数；
	 */
	public Integer getRegisterSize() {
		return size;
	}
	
	public static <T extends EventListener> String getRegisterName(Class<T> cl) {
		return cl.getSimpleName();
	}
	
	public synchronized static void destory() {
		// When nothing has been registered since the last reset, the call does nothing and the
		// current instance, if any, stays.
		if(size > 0) {
			size = 0;
			registerListeners.listeners.clear();
			registerListeners.maps.clear();
			registerListeners = null;
		}
	}
	
}
