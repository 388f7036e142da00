package com.calnelor.janus.framework.record.cache;

import com.calnelor.janus.framework.record.domain.AccessRecord;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 待上传的请求履历，由 JanusUploader 批量上传
 */
public class AccessRecordCache {

    private static final BlockingQueue<AccessRecord> RECORDS = new ArrayBlockingQueue<>(10000);

    public static void pushRecord(AccessRecord accessRecord) {
        RECORDS.offer(accessRecord);
    }

    public static int drainTo(List<AccessRecord> list, int max) {
        return RECORDS.drainTo(list, max);
    }
}
