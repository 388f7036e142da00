package com.calnelor.apollo.client.base.basicclient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端基础服务BASE类
 */
public abstract class ServiceBaseClient {

    protected static Logger logger = LoggerFactory.getLogger(ServiceBaseClient.class);

    /**
     * 启动状态
     */
    protected volatile boolean startStatus = false;
    /**
     * 请求用户标识
     */
    protected String userId;
    /**
     * 请求名称
     */
    protected String requestName;

    /**
     * 初始化并启动客户端
     */
    public abstract void start();

    /**
     * 是否启动
     * @return boolean
     */
    public boolean isStart(){
        // The flag is volatile, so a change made by start or destroy on another thread is seen
        // here.
        return this.startStatus;
    }

    /**
     * 停止：重置启动状态
     */
    public void destroy() {
        // This only clears the flag. Subclasses holding resources release them in their own
        // overrides.
        startStatus = false;
    }

    protected void setStartStatus(boolean startStatus) {
        this.startStatus = startStatus;
    }
}
