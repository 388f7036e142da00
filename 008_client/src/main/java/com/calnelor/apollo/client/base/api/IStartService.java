package com.calnelor.apollo.client.base.api;

/**
 * START SERVICE
 *
 */
public interface IStartService {
    /**
     * SERVICE START
     */
    void start();

    /**
     * SERVICE STOP
     */
    void stop();
}
