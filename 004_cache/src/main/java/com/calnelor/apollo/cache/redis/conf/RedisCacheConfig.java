package com.calnelor.apollo.cache.redis.conf;

import com.calnelor.apollo.cache.Type;
import com.calnelor.apollo.config.RedisConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.JedisPoolConfig;

public class RedisCacheConfig {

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

    private List<CacheNode> cacheNodeList = new ArrayList<>();

    public RedisCacheConfig(Type type) {
        this.type = type;
        this.maxIdle = RedisConfig.getConfig().getIntProperty("maxIdle");
        this.minIdle = RedisConfig.getConfig().getIntProperty("minIdle");
        this.maxTotal = RedisConfig.getConfig().getIntProperty("maxTotal");
        this.maxWaitMillis = RedisConfig.getConfig().getIntProperty("maxWaitMillis");
        this.minEvictableIdleTimeMillis = RedisConfig.getConfig().getIntProperty("minEvictableIdleTimeMillis");
        this.numTestsPerEvictionRun = RedisConfig.getConfig().getIntProperty("numTestsPerEvictionRun");
        this.timeBetweenEvictionRunsMillis = RedisConfig.getConfig().getLongProperty("timeBetweenEvictionRunsMillis");
        this.testOnBorrow = RedisConfig.getConfig().getBooleanProperty("testOnBorrow", true);
        this.testWhileIdle = RedisConfig.getConfig().getBooleanProperty("testWhileIdle", true);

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

        if (StringUtils.isBlank(hostAndPorts)) {
            throw new RuntimeException("redis.hostAndPorts can not be empty!");
        }
        // host:port,host:port
        for (String hostAndPort : hostAndPorts.split(",")) {
            String[] args = hostAndPort.split(":");
            cacheNodeList.add(new CacheNode(args[0], Integer.parseInt(args[1])));
        }
    }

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

    public Type getType() {
        return type;
    }

    public int getNodes() {
        return cacheNodeList.size();
    }

    public List<CacheNode> getCacheNodeList() {
        return cacheNodeList;
    }

    public String getAuth() {
        return auth;
    }
}
