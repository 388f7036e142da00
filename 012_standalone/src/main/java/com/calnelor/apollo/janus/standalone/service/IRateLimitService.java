/*
 * Declares rate limiters addressed by a namespace and key pair. Implementations create or update
 * them with a long rate, read the rate back as a double, check existence, and tryAcquire with or
 * without a permit count.
 */
package com.calnelor.apollo.janus.standalone.service;

public interface IRateLimitService {

    boolean create(String namespace, String key, long rate);

    boolean update(String namespace, String key, long rate);

    double getRate( String namespace, String key);

    boolean tryAcquire( String namespace, String key);

    boolean tryAcquire( String namespace, String key, int permits);

    boolean isExists( String namespace, String key);
}
