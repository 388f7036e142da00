/*
 * Declares storing one ResendLogger record.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.ResendLogger;

public interface ReturnBackLoggerService {

    void save(ResendLogger resendLogger);
}
