package com.calnelor.apollo.cache.redis.conf;

/**
 * 缓存节点地址
 */
public class CacheNode {

    private String host;

    private int port;

    public CacheNode(String host, int port) {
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
