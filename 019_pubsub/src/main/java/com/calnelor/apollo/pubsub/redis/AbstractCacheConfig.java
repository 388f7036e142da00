/*
 * Holds a node count and a list of CacheNode entries as plain mutable bean properties; the list
 * starts empty rather than null.
 */
package com.calnelor.apollo.pubsub.redis;

import java.util.ArrayList;
import java.util.List;

public class AbstractCacheConfig {

	private int nodes;

	private List<CacheNode> cacheNodeList = new ArrayList<>();

	public int getNodes() {
		return nodes;
	}

	public void setNodes(int nodes) {
		this.nodes = nodes;
	}

	public List<CacheNode> getCacheNodeList() {
		return cacheNodeList;
	}

	public void setCacheNodeList(List<CacheNode> cacheNodeList) {
		this.cacheNodeList = cacheNodeList;
	}
}
