/*
 * Initializes the Redis utility for type IN, then prints a line forever.
 */
package com.calnelor.apollo.cache;

import com.calnelor.apollo.cache.redis.util.RedisUtil;

public class MainTest {
	
	public static void main(String[] args) {
		
		RedisUtil.getInstance(Type.IN);
		while(true){
			System.out.println("123");
		}
		
	}

}
