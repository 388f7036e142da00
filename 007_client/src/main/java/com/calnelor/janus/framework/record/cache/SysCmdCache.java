package com.calnelor.janus.framework.record.cache;

import com.calnelor.janus.framework.record.domain.LocalClusterLogQuery;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 集成平台下发的日志查询指令
 */
public class SysCmdCache {

    private static final ConcurrentLinkedQueue<LocalClusterLogQuery> LOG_QUERIES = new ConcurrentLinkedQueue<>();

    public static void offer(LocalClusterLogQuery logQuery) {
        LOG_QUERIES.offer(logQuery);
    }

    public static LocalClusterLogQuery poll() {
        return LOG_QUERIES.poll();
    }
}
