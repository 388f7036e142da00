package com.calnelor.janus.framework.record.portal;

import com.calnelor.janus.framework.record.domain.AccessRecord;

/**
 * 请求履历回放
 */
public interface RecordRetryHandler {

    boolean retry(AccessRecord accessRecord);
}
