/*
 * Holds the client settings that Spring Boot binds from properties under calnelor.apollo.netty.
 * Any field left unset keeps its initializer, so SSL, monitoring and compression are on by
 * default, with a 3000 ms heart rate and a sendSleep of 20. Getters return stored values
 * unchanged, including null, except getListenerClass, which substitutes the default class name
 * when the value is null or empty.
 */
package com.calnelor.apollo.client.base.web.starter.springboot.config;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * <strong>Class.</strong>
 * <p>
 * 配置类
 * </p>
 *
 */
@ConfigurationProperties(prefix = "calnelor.apollo.netty")
public class NettyClientProperties
{
    // 系统用户ID
    public static final String SYS_USER_ID = "1";

    // 默认心跳频率
    public static final long DEFAULT_HEART_RATE = 3000;

    // 是否启用性能监测
    public static final boolean DEFAULT_MONITOR = true;

    // 是否启用SSL加密通道
    public static final boolean DEFAULT_SSL = true;

    //默认ssl客户端证书公钥
    public static final String DEFAULT_SSL_KEY_CERT = "client.crt";

    //默认ssl客户端证书密钥
    public static final String DEFAULT_SSL_KEY = "pkcs8_rsa_client.key";

    //默认ssl客户端受信任证书
    public static final String DEFAULT_SSL_TRUST_CERT = "ca.crt";

    //默认接收信息的监听器类
    public static final String DEFAULT_LISTENER_CLASS = "com.calnelor.apollo.client.lisenter.ReceiveMsgListener";

    // 客户端ID
    private Integer nid;

    // 服务端地址
    private String host;

    // 服务端监听的端口
    private Integer port;

    // 心跳频率
    private Long heartRate = DEFAULT_HEART_RATE;

    // 是否启用性能监测
    private Boolean monitor = DEFAULT_MONITOR;

    // 通道是ssl加密
    private Boolean ssl = DEFAULT_SSL;

    /**
     * Resource names for the client certificate, private key and trusted CA, which
     * SecureClientInitializer passes to buildSslContext when ssl is on.
     */
    private String sslKeyCert = DEFAULT_SSL_KEY_CERT;
    private String sslKey = DEFAULT_SSL_KEY;
    private String sslTrustCert = DEFAULT_SSL_TRUST_CERT;
    /**
     * Sent as the header user id of every heartbeat and copied into ErrorUtil at startup; it has
     * no default, so it is null unless configured.
     */
    private String clientUserId;

    /**
     * 过滤groupFlag标识
     */
    private String filterByGroupFlag;

    /**
     * 过滤CustomerNo标识
     */
    private String filterByCustomerNo;

    /**
     * 接收信息的监听器类，需要使用包名+类名
     */
    private String listenerClass = DEFAULT_LISTENER_CLASS;

    /**
     * 传输状态下控制单线程发送sleep时间
     */
    private Integer sendSleep = 20;

    /**
     *是否启动大数据压缩
     */
    private Boolean bigDataCompress = true;

    public Boolean getBigDataCompress()
    {
        return bigDataCompress;
    }

    public void setBigDataCompress(Boolean bigDataCompress)
    {
        this.bigDataCompress = bigDataCompress;
    }

    /**
     * Together with port, passed to the TLS handler as the peer address; neither has a default, so
     * both are null unless configured.
     */
    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public Integer getPort()
    {
        return port;
    }

    public void setPort(Integer port)
    {
        this.port = port;
    }

    /**
     * Used by the heartbeat as the Timer period in milliseconds; the default 3000 sends one beat
     * every 3 seconds.
     */
    public Long getHeartRate()
    {
        return heartRate;
    }

    public void setHeartRate(Long heartRate)
    {
        this.heartRate = heartRate;
    }

    /**
     * When false, the heartbeat reports NaN for CPU, disk and memory instead of reading a monitor.
     */
    public Boolean getMonitor()
    {
        return monitor;
    }

    public void setMonitor(Boolean monitor)
    {
        this.monitor = monitor;
    }

    /**
     * Read through BooleanUtils.isTrue, so both false and null leave the channel unencrypted.
     */
    public Boolean getSsl()
    {
        return ssl;
    }

    public void setSsl(Boolean ssl)
    {
        this.ssl = ssl;
    }

    public String getSslKeyCert()
    {
        return sslKeyCert;
    }

    public void setSslKeyCert(String sslKeyCert)
    {
        this.sslKeyCert = sslKeyCert;
    }

    public String getSslKey()
    {
        return sslKey;
    }

    public void setSslKey(String sslKey)
    {
        this.sslKey = sslKey;
    }

    public String getSslTrustCert()
    {
        return sslTrustCert;
    }

    public void setSslTrustCert(String sslTrustCert)
    {
        this.sslTrustCert = sslTrustCert;
    }

    public String getClientUserId()
    {
        return clientUserId;
    }

    public void setClientUserId(String clientUserId)
    {
        this.clientUserId = clientUserId;
    }

    public String getFilterByGroupFlag()
    {
        return filterByGroupFlag;
    }

    public void setFilterByGroupFlag(String filterByGroupFlag)
    {
        this.filterByGroupFlag = filterByGroupFlag;
    }

    public String getFilterByCustomerNo()
    {
        return filterByCustomerNo;
    }

    public void setFilterByCustomerNo(String filterByCustomerNo)
    {
        this.filterByCustomerNo = filterByCustomerNo;
    }

    public String getListenerClass()
    {
        // Null or empty falls back, so setting "" yields DEFAULT_LISTENER_CLASS rather than an
        // empty name.
        return StringUtils.isEmpty(listenerClass)? DEFAULT_LISTENER_CLASS: listenerClass;
    }

    public void setListenerClass(String listenerClass)
    {
        this.listenerClass = listenerClass;
    }

    /**
     * May be null, in which case the heartbeat sends nid "1".
     */
    public Integer getNid()
    {
        return nid;
    }

    public void setNid(Integer nid)
    {
        this.nid = nid;
    }

    public Integer getSendSleep()
    {
        return sendSleep;
    }

    /**
     * Accepts null, which replaces the default of 20 with null.
     */
    public void setSendSleep(Integer sendSleep)
    {
        this.sendSleep = sendSleep;
    }

}
