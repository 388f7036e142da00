/*
 * Four cache type constants; MainTest passes IN for the Redis utility.
 */
package com.calnelor.apollo.cache;

/**
 * 缓存类型
 *
 */
public enum Type {
	IN,OUT,IN1,OUT1
}
