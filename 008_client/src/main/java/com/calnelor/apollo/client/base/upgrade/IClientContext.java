/*
 * Run-state contract: a state getter, one method per ClientState value, and an isDebug that
 * returns false.
 */
package com.calnelor.apollo.client.base.upgrade;

/**
 *
 * @desc IClientContext
 */

public interface IClientContext {

    static boolean isDebug() {
        return false;
    }

    public ClientState getState();

    public void init();

    public void start();

    void updating();

    void stop();
}
