/*
 * Declares one no-argument refresh call that returns nothing, leaving all refresh work to
 * implementations.
 */
package com.calnelor.apollo.janus.standalone.service;

public interface ConfigRefreshService {

    void refresh();

}
