/*
 * Lifecycle contract for background tasks: start, stop, and integer ordering values.
 */
package com.calnelor.apollo.janus.standalone.handler;

public interface IStandaloneTask {

    void stopTask();

    void startTask();

    int startOrder();

    int stopOrder();
	
}
