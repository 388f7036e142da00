/*
 * Lifecycle contract for a multi-node cache manager: initialise, rebuild one node's pool by index,
 * attach a listener, mark failed nodes.
 */
package com.calnelor.apollo.pubsub.redis;

import com.calnelor.apollo.pubsub.intf.IPubSubListener;

public interface ICacheManager {

    void init();

    /**
     * 重新初始化ip、connection pool
     */
    void initIndexPool(int mark);

    void setListener(IPubSubListener pubSubListener);

    /**
     * 添加错误节点的mark
     */
    void addErrorNodeIndex(int mark, IPubSubListener.PubSubStatus status);


}
