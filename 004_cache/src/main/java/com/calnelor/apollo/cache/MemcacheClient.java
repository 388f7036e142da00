/*
 * Wraps a memcached client behind one lazily built shared instance, reading the server address
 * from configuration and tuning the default socket pool before use. The get, set and delete calls
 * keep two key spaces: Type.IN uses the key as given, and any other Type, null included, appends
 * "Out". Session calls store objects with an expiry counted from now.
 */
package com.calnelor.apollo.cache;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;
import com.calnelor.apollo.config.MemCachedConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemcacheClient {

	private static Logger logger = LoggerFactory.getLogger(MemcacheClient.class);
	
	private static MemcacheClient client;

	private static MemCachedClient mcc;

	public static MemcacheClient getInstance() {
		if (null == client) {
			synchronized (MemcacheClient.class) {
				if (null == client) {
					BasicConfigurator.configure();
					
					// memcached ip和端口
					String[] servers = {MemCachedConfig.getConfig().getProperty("memcached.url")};
					SockIOPool pool = SockIOPool.getInstance();
					// 设置服务器信息
					pool.setServers(servers);
					// 设置故障转移
					pool.setFailover(true);
					// 设置初始连接数
					pool.setInitConn(100);
					// 设置最小连接数
					pool.setMinConn(50);
					// 设置最大连接数
					pool.setMaxConn(250);
					// 设置连接池维护线程的睡眠时间
					pool.setMaintSleep(30L);
					// 关闭Nagle算法
					pool.setNagle(false);
					// 设置TCP的参数，连接超时
					pool.setSocketTO(1000);
					pool.setSocketConnectTO(1000);
					// 初始化尝试连接
					pool.setAliveCheck(true);
					// The client created next uses the default pool obtained above, so the pool is
					// initialized first.
					pool.initialize();
					mcc = new MemCachedClient();
					client = new MemcacheClient();
				}
			}
		}
		return client;
	}

	/**
	 * For key "user", Type.IN reads "user" and any other Type reads "userOut"; a missing entry
	 * gives null, otherwise the stored object's toString().
	 */
	public String get(String key, Type type) {
		String value = null;
		Object obj = null;
		if (Type.IN == type) {
			obj = mcc.get(key);
			if(null != obj){
				value = obj.toString();
			}
		} else {
			obj = mcc.get(key + "Out");
			if(null != obj){
				value = obj.toString();
			}
		}
		return value;
	}
	
	/**
	 * times is in milliseconds from now, so 60000 expires the entry one minute after the call; a
	 * null times fails on unboxing.
	 */
	public boolean setSession(String key, Object value ,Long times){
		boolean result = false;
		result = mcc.set(key,value,new Date(System.currentTimeMillis() + times));
		
		return result;
	}
	
	public boolean delete(String key){
		boolean result = false;
		result = mcc.delete(key);
		
		return result;
	}
	
	/**
	 * Reads the bare key, so it sees entries from setSession and from set with Type.IN.
	 */
	public Object getSession(String key){
		
		Object value = mcc.get(key);
		
		return value;
	}


	/**
	 * A null value throws before any write; Type picks the key as in get.
	 */
	public boolean set(String key, Object value, Type type) {
		if(null == value){
			throw new RuntimeException("value could not be null");
		}
		boolean result = false;
		if(Type.IN == type){
			result = mcc.set(key, value);
		}
		else{
			result = mcc.set(key + "Out", value);
		}
		return result;
	}

	public boolean delete(String key, Type type) {
		boolean result = false;
		if(Type.IN == type){
			result = mcc.delete(key);
		}
		else{
			result = mcc.delete(key + "Out");
		}
		return result;
	}
	
	public List<String> getAllKeys(){
		List<String> list = new ArrayList<>();
		Map<String, Map<String, String>> items = mcc.statsItems();
		Iterator<String> itemIt = items.keySet().iterator();
		while(itemIt.hasNext()){
			String itemKey = itemIt.next();
			Map<String,String> maps = items.get(itemKey);
			Iterator<String> mapsIt = maps.keySet().iterator();
			while(mapsIt.hasNext()){
				String mapsKey = mapsIt.next();
				String mapsValue = maps.get(mapsKey);
				
				// A key such as "items:3:number" splits to slab 3 in arr[1], and its value, the
				// slab's item count, becomes the dump limit.
				if(mapsKey.endsWith("number")){
					String[] arr = mapsKey.split(":");
                    int slabNumber = Integer.valueOf(arr[1].trim());
                    int limit = Integer.valueOf(mapsValue.trim());
                    Map<String, Map<String, String>> dumpMaps = mcc.statsCacheDump(slabNumber,limit);
                    Iterator<String> dumpIt = dumpMaps.keySet().iterator();
                    // The inner map's keys are the stored item keys collected here.
                    while(dumpIt.hasNext()){
                    	String dumpKey = dumpIt.next();
                    	Map<String, String> allMap = dumpMaps.get(dumpKey);
                    	Iterator<String> allIt = allMap.keySet().iterator();
                    	while(allIt.hasNext()){
                    		String allKey = allIt.next();
                    		list.add(allKey.trim());
                    	}
                    }
				}
			}
		}
		return list;
	}
}
