/*
 * Loads pool tuning and the node list for one Redis group from RedisConfig: the Type picks which
 * host-list and password properties are read, and the comma-separated host list is parsed into
 * CacheNode entries whose count goes to setNodes. jedisPoolConfig turns the stored pool settings
 * into a new JedisPoolConfig on each call. All reading and parsing happens in the constructor, so
 * the setters only affect later jedisPoolConfig and getAuth calls, never the node list.
 */
package com.calnelor.apollo.pubsub.redis;

import com.calnelor.apollo.config.RedisConfig;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.JedisPoolConfig;

public class RedisCacheConfig extends AbstractCacheConfig {

    // type
    private Type type;

    // pool
    private Integer maxIdle;
    private Integer minIdle;
    private Integer maxTotal;
    private Integer maxWaitMillis;
    private Integer minEvictableIdleTimeMillis;
    private Integer numTestsPerEvictionRun;
    private long timeBetweenEvictionRunsMillis;
    private boolean testOnBorrow;
    private boolean testWhileIdle;

    // redis path
    private String hostAndPorts = "";
    private String auth = "";

    public RedisCacheConfig(Type type) {
        this.type = type;
        this.maxIdle = RedisConfig.getConfig().getIntProperty("maxIdle");
        this.minIdle = RedisConfig.getConfig().getIntProperty("minIdle");
        this.maxTotal = RedisConfig.getConfig().getIntProperty("maxTotal");
        this.maxWaitMillis = RedisConfig.getConfig().getIntProperty("maxWaitMillis");
        this.minEvictableIdleTimeMillis = RedisConfig.getConfig().getIntProperty("minEvictableIdleTimeMillis");
        this.numTestsPerEvictionRun = RedisConfig.getConfig().getIntProperty("numTestsPerEvictionRun");
        this.timeBetweenEvictionRunsMillis = RedisConfig.getConfig().getLongProperty("timeBetweenEvictionRunsMillis");
        // testOnBorrow and testWhileIdle default to true when their property is absent; the other
        // pool properties are read without a default argument.
        this.testOnBorrow = RedisConfig.getConfig().getBooleanProperty("testOnBorrow", true);
        this.testWhileIdle = RedisConfig.getConfig().getBooleanProperty("testWhileIdle", true);

        // IN and OUT share the auth property while IN1 and OUT1 use auth1; a Type not listed here
        // leaves hostAndPorts empty, so initNodes throws.
        switch (type) {
            case IN:
                this.hostAndPorts = RedisConfig.getConfig().getProperty("inHostAndPorts");
                this.auth = RedisConfig.getConfig().getProperty("auth");
                break;
            case OUT:
                this.hostAndPorts = RedisConfig.getConfig().getProperty("outHostAndPorts");
                this.auth = RedisConfig.getConfig().getProperty("auth");
                break;
            case IN1:
                this.hostAndPorts = RedisConfig.getConfig().getProperty("in1HostAndPorts");
                this.auth = RedisConfig.getConfig().getProperty("auth1");
                break;
            case OUT1:
                this.hostAndPorts = RedisConfig.getConfig().getProperty("out1HostAndPorts");
                this.auth = RedisConfig.getConfig().getProperty("auth1");
                break;
        }

        // hostAndPorts nodes
        initNodes();
    }

    /**
     * Splits hostAndPorts on commas, e.g. "h1:6379,h2:6380" adds two CacheNode entries and sets
     * the node count to 2.
     */
    private void initNodes() {
        if(StringUtils.isBlank(hostAndPorts)){
            throw new RuntimeException("redis.hostAndPorts can not be empty!");
        }

        // Refuses to parse when the inherited node list already holds entries, so entries are
        // added only to an empty list.
        if(CollectionUtils.isNotEmpty(getCacheNodeList())){
            throw new RuntimeException("nodes can not be empty!");
        }

        // Parts are not trimmed, so "h1:6379, h2:6380" keeps a leading space in the second host.
        String[] hostAndPortArr = hostAndPorts.split(",");
        for(String hostAndPort : hostAndPortArr){
            getCacheNodeList().add(readHostAndPortFromString(hostAndPort));
        }

        setNodes(getCacheNodeList().size());
    }

    /**
     * Splits on ':' and uses the first two parts; an entry without a port throws
     * ArrayIndexOutOfBoundsException and a non-numeric port throws NumberFormatException.
     */
    private CacheNode readHostAndPortFromString(String hostAndPort) {
        String[] args = hostAndPort.split(":");
        return new CacheNode(args[0], Integer.valueOf(args[1]));
    }

    /**
     * Builds a fresh config from the current field values on each call; the Integer fields are
     * unboxed, so a null one throws NullPointerException.
     */
    public JedisPoolConfig jedisPoolConfig() {
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();

        jedisPoolConfig.setMaxIdle(maxIdle);
        jedisPoolConfig.setMinIdle(minIdle);
        jedisPoolConfig.setMaxTotal(maxTotal);

        jedisPoolConfig.setMaxWaitMillis(maxWaitMillis);
        jedisPoolConfig.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
        jedisPoolConfig.setNumTestsPerEvictionRun(numTestsPerEvictionRun);
        jedisPoolConfig.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
        jedisPoolConfig.setTestOnBorrow(testOnBorrow);
        jedisPoolConfig.setTestWhileIdle(testWhileIdle);

        return jedisPoolConfig;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setMaxIdle(Integer maxIdle) {
        this.maxIdle = maxIdle;
    }

    public void setMinIdle(Integer minIdle) {
        this.minIdle = minIdle;
    }

    public void setMaxTotal(Integer maxTotal) {
        this.maxTotal = maxTotal;
    }

    public void setMaxWaitMillis(Integer maxWaitMillis) {
        this.maxWaitMillis = maxWaitMillis;
    }

    public void setMinEvictableIdleTimeMillis(Integer minEvictableIdleTimeMillis) {
        this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
    }

    public void setNumTestsPerEvictionRun(Integer numTestsPerEvictionRun) {
        this.numTestsPerEvictionRun = numTestsPerEvictionRun;
    }

    public void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis) {
        this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
    }

    public void setTestOnBorrow(boolean testOnBorrow) {
        this.testOnBorrow = testOnBorrow;
    }

    public void setTestWhileIdle(boolean testWhileIdle) {
        this.testWhileIdle = testWhileIdle;
    }

    /**
     * Changes the string only; the node list parsed in the constructor is not rebuilt.
     */
    public void setHostAndPorts(String hostAndPorts) {
        this.hostAndPorts = hostAndPorts;
    }

    public Type getType() {
        return type;
    }
}
