/*
 * One no-argument, void job method, so it returns no result to callers.
 */
package com.calnelor.local.crc.openapi.service;

public interface JobService {


    void authApplyJob();
}
