/*
 * Holds one process-wide MongoDB connection aimed at either a master or a slave server, picked by
 * the parity of the shared mode counter. getClient builds the singleton, whose constructor submits
 * KeepAlivedDaemon, and then lazily creates the driver client. The daemon calls refresh every few
 * seconds; refresh probes the server and, on failure, rebuilds the connection against the other
 * host. getDataBase caches the database handle, and getMongoClient waits while a switch is
 * running.
 */
package com.calnelor.apollo.persistent.nosql;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoDatabase;
import com.calnelor.apollo.config.MongoDBConfig;
import com.calnelor.apollo.persistent.nosql.daemon.KeepAlivedDaemon;
import com.calnelor.apollo.pool.thread.ApolloThreadPool;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mongodb非关系型数据库客户端
 * 根据配置条件生成配置条件的MongoDB客户端
 */
public class MongoDBClient {
    private static Logger logger = LoggerFactory.getLogger(MongoDBClient.class);

    /**
     * Static and shared by all callers; init replaces it and release sets it to null, and
     * getClient rebuilds it whenever it is null.
     */
    private static MongoClient mongoClient = null;

    /**
     * Cached by getDataBase and cleared by release, so the next lookup uses the new driver client.
     */
    private MongoDatabase dataBase = null;

    private static MongoDBClient client = null;

    /**
     * True only while refresh is rebuilding the connection; getMongoClient polls it.
     */
    private static volatile boolean isLocked = false;
    /** 奇数切换为从库，偶数为主库 **/
    private static volatile int mode = 0;

    private MongoDBClient() {
        // 开启数据库主从切换守护线程
        ApolloThreadPool.getInstance().submit(new KeepAlivedDaemon());
    }

    /**
     * Runs two separate lazy steps: first the singleton, then the driver client. The second check
     * also fires after release has nulled the client, so a later call reconnects with the current
     * mode. If init throws, the error is only logged and the instance is returned without a driver
     * client.
     */
    public static MongoDBClient getClient() {
        if (null == client) {
            synchronized (MongoDBClient.class) {
                if (null == client) {
                    client = new MongoDBClient();
                }
            }
        }
        if (null == mongoClient)
            synchronized (MongoDBClient.class) {
                if (null == mongoClient) {
                    try {
                        client.init(mode);
                    } catch (Exception e) {
                        logger.error(ErrorUtil.getStackMsg(e));
                    }
                }
            }
        return client;
    }

    /**
     * Every pool and timeout setting is read from MongoDBConfig on each call. An even mode
     * connects to mongodb.master.host/port and an odd one to mongodb.slave.host/port. Credentials,
     * with mongodb.database as their source, are added only when mongodb.authentication is true.
     */
    private void init(int mode) {
        release();
        MongoClientOptions.Builder builder = new MongoClientOptions.Builder();
        builder.connectionsPerHost(MongoDBConfig.getConfig().getIntProperty("mongodb.connectionsPerHost"));
        builder.connectTimeout(MongoDBConfig.getConfig().getIntProperty("mongodb.connectTimeout"));
        builder.maxWaitTime(MongoDBConfig.getConfig().getIntProperty("mongodb.maxWaitTime"));
        builder.threadsAllowedToBlockForConnectionMultiplier(MongoDBConfig.getConfig().getIntProperty("mongodb.threadsAllowedToBlockForConnectionMultiplier"));
        builder.maxConnectionIdleTime(MongoDBConfig.getConfig().getIntProperty("mongodb.maxConnectionIdleTime"));
        builder.maxConnectionLifeTime(MongoDBConfig.getConfig().getIntProperty("mongodb.maxConnectionLifeTime"));
        builder.socketTimeout(MongoDBConfig.getConfig().getIntProperty("mongodb.socketTimeout"));
        builder.socketKeepAlive(MongoDBConfig.getConfig().getBooleanProperty("mongodb.socketKeepAlive", false));
        // 初始化连接池
        MongoClientOptions myOptions = builder.build();
        List<MongoCredential> credentials = null;
        if (MongoDBConfig.getConfig().getBooleanProperty("mongodb.authentication", false)) {
            credentials = new ArrayList<MongoCredential>();
            MongoCredential credential = MongoCredential.createCredential(MongoDBConfig.getConfig().getProperty("mongodb.username"), MongoDBConfig.getConfig().getProperty("mongodb.database"), MongoDBConfig.getConfig().getProperty("mongodb.password").toCharArray());
            credentials.add(credential);
        }
        if (mode % 2 == 0) {
            if (null == credentials) {
                mongoClient = new MongoClient(new ServerAddress(MongoDBConfig.getConfig().getProperty("mongodb.master.host"), MongoDBConfig.getConfig().getIntProperty("mongodb.master.port")), myOptions);
            } else {
                mongoClient = new MongoClient(new ServerAddress(MongoDBConfig.getConfig().getProperty("mongodb.master.host"), MongoDBConfig.getConfig().getIntProperty("mongodb.master.port")), credentials, myOptions);
            }
        } else if (mode % 2 == 1) {
            if (null == credentials) {
                mongoClient = new MongoClient(new ServerAddress(MongoDBConfig.getConfig().getProperty("mongodb.slave.host"), MongoDBConfig.getConfig().getIntProperty("mongodb.slave.port")), myOptions);
            } else {
                mongoClient = new MongoClient(new ServerAddress(MongoDBConfig.getConfig().getProperty("mongodb.slave.host"), MongoDBConfig.getConfig().getIntProperty("mongodb.slave.port")), credentials, myOptions);
            }
        }
    }

    /**
     * Looks the database up once and keeps it. If the lookup throws, refresh is tried, and this
     * call still returns null.
     */
    public MongoDatabase getDataBase() {
        if (null == dataBase) {
            try {
                dataBase = mongoClient.getDatabase(MongoDBConfig.getConfig().getProperty("mongodb.database"));
            } catch (Exception e) {
                logger.error(ErrorUtil.getStackMsg(e));
                refresh();
            }
        }
        return dataBase;
    }

    /**
     * listDatabaseNames serves as a liveness probe, and only a failure switches hosts. Trace: mode
     * 0 (master) fails, becomes 1, init(1) connects to the slave, and mode stays 1. A later
     * failure makes it 2, init(2) returns to the master, and %= 2 resets it to 0. Nothing happens
     * while no driver client exists.
     */
    public synchronized void refresh() {
        if (null != mongoClient) {
            try {
                mongoClient.listDatabaseNames();
            } catch (Exception e) {
                isLocked = true;
                try {
                    mode++;
                    init(mode);
                    mode %= 2;
                } finally {
                    isLocked = false;
                }
            }
        }
    }

    /**
     * Sleeps in one-second steps until no switch is running; an interrupt is printed and the wait
     * continues.
     */
    public MongoClient getMongoClient() {
        while (isLocked) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return mongoClient;
    }

    /**
     * If the driver reports the server locked, it unlocks before closing. The finally block clears
     * both fields even when close throws.
     */
    protected void release() {
        if (null != mongoClient)
            try {
                if (!mongoClient.isLocked()) {
                    mongoClient.close();
                } else {
                    mongoClient.unlock();
                    mongoClient.close();
                }
            } finally {
                dataBase = null;
                mongoClient = null;
            }
    }
}
