/*
 * Keeps one process-wide, mutable set of local cluster settings: channel, path, thread pool size
 * and wait time, queue size, message size thresholds, heartbeat interval and qps. getInstance
 * creates the single instance lazily, and plain setters then fill it in. Nothing sets defaults, so
 * the numbers read 0 and the strings null until they are set. Only the instance reference is
 * volatile, so a value written by one thread is guaranteed visible to another only if something
 * else orders the two accesses.
 */
package com.calnelor.apollo.janus.standalone.entity;

public class LocalCLusterProperties {

    private String channel;
    private String standalonePath;
    private int threadPoolSize;
    private int threadPoolWaitTime;
    private int queueSize;
    private int messageRefuseSize;
    private int messageCompressSize;
    private int heartBeatInterval;
    private int qps;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile LocalCLusterProperties localCLusterProperties;

    /**
     * The constructor is private, so getInstance is the only way to obtain an object.
     */
    private LocalCLusterProperties(){}

    public static LocalCLusterProperties getInstance(){
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if(localCLusterProperties == null){
            synchronized (LocalCLusterProperties.class){
                if(localCLusterProperties == null){
                    localCLusterProperties = new LocalCLusterProperties();
                }
            }
        }
        return localCLusterProperties;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getStandalonePath() {
        return standalonePath;
    }

    public void setStandalonePath(String standalonePath) {
        this.standalonePath = standalonePath;
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    public int getThreadPoolWaitTime() {
        return threadPoolWaitTime;
    }

    public void setThreadPoolWaitTime(int threadPoolWaitTime) {
        this.threadPoolWaitTime = threadPoolWaitTime;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    public int getMessageRefuseSize() {
        return messageRefuseSize;
    }

    public void setMessageRefuseSize(int messageRefuseSize) {
        this.messageRefuseSize = messageRefuseSize;
    }

    public int getMessageCompressSize() {
        return messageCompressSize;
    }

    public void setMessageCompressSize(int messageCompressSize) {
        this.messageCompressSize = messageCompressSize;
    }

    public int getHeartBeatInterval() {
        return heartBeatInterval;
    }

    public void setHeartBeatInterval(int heartBeatInterval) {
        this.heartBeatInterval = heartBeatInterval;
    }

    public int getQps() {
        return qps;
    }

    public void setQps(int qps) {
        this.qps = qps;
    }
}
