package com.calnelor.apollo.cache.redis;

import com.calnelor.apollo.cache.redis.listener.ICacheListener;

public interface ICacheManager {

    void init();

    /**
     * 重新初始化ip、connection pool
     */
    void initIndexPool(int index);

    void setListener(ICacheListener cacheListener);

    /**
     * 添加错误节点的序号
     */
    void addErrorNodeIndex(int index, ICacheListener.CacheStatus cacheStatus);
}
