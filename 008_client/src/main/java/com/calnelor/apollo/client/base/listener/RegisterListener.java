/*
 * Holds one listener together with the start and stop events that drive it; instances come only
 * from newListener and have no setters, so the triple is fixed once built.
 */
package com.calnelor.apollo.client.base.listener;

import com.calnelor.apollo.client.base.event.BusEvent;

/***
 * <p>监听器注册实体：
 * 	 <br>listener 监听器实例
 *        </ br>startEvent 开启监听事件
 *        </ br>stopEvent 停止监听事件<p>
 *
 */
public final class RegisterListener {

	
	private EventListener listener; //监听器
	private BusEvent startEvent; //启动事件
	private BusEvent stopEvent; //停止事件
	
	private RegisterListener(){}
	
	/**
	 * No argument is checked, so nulls are stored as given.
	 */
	public static RegisterListener newListener(EventListener listener, BusEvent startEvent, BusEvent stopEvent) {
		RegisterListener lst = new RegisterListener();
		lst.listener = listener;
		lst.startEvent = startEvent;
		lst.stopEvent = stopEvent;
		
		return lst;
	}
	
	public EventListener getListener() {
		return listener;
	}

	public BusEvent getStartEvent() {
		return startEvent;
	}

	public BusEvent getStopEvent() {
		return stopEvent;
	}
	
	
}
