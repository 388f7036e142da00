package com.calnelor.apollo.pubsub.redis;

/**
 * redis 节点 host:port
 */
public class CacheNode {

	private final String host;

	private final int port;

	public CacheNode(String host, Integer port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
