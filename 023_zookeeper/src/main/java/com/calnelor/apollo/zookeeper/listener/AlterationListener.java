package com.calnelor.apollo.zookeeper.listener;

import org.apache.curator.framework.recipes.cache.NodeCacheListener;

/***
 * 节点变更监听
 */
public abstract class AlterationListener implements NodeCacheListener {
	
}
