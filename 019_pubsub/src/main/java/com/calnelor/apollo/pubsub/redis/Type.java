/*
 * Four constants that are passed to the RedisCacheManager constructor and on to its base class.
 */
package com.calnelor.apollo.pubsub.redis;

public enum Type {
    IN,OUT,IN1,OUT1;
}
