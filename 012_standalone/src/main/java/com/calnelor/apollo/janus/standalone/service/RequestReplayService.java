/*
 * Declares a replay of a framework AccessRecord, with the outcome reported as a Result.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.calnelor.apollo.janus.standalone.entity.Result;
import com.calnelor.janus.framework.record.domain.AccessRecord;

public interface RequestReplayService {

    Result replay(AccessRecord accessRecord);
}
