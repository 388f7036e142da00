/*
 * Keeps a process-wide pool of started Curator clients configured from zoo.properties and lends
 * them out through a busy flag. getInstance builds the single instance on first use when
 * janus.zoo.enable is not false, and closes the pool and drops the instance when it is. The
 * constructor opens the minimum number of clients and starts a timer. fetchOne hands out a free
 * client, grows the pool up to janus.zoo.maxClients or waits and rescans, and revertOssClient
 * marks a client free again. Every 30 seconds the timer samples the free count, and after five
 * samples it may close a batch of idle clients.
 */
package com.calnelor.apollo.zookeeper.zkclient;

import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.zookeeper.conf.ZooConfig;
import com.calnelor.apollo.zookeeper.exception.NoSuchPropException;
import com.calnelor.apollo.zookeeper.exception.ZooException;
import com.calnelor.apollo.zookeeper.exception.ZooPoolException;
import com.calnelor.apollo.zookeeper.model.ApolloZooObject;
import com.calnelor.apollo.zookeeper.serializer.JavaSerializer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.I0Itec.zkclient.serialize.ZkSerializer;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ZookeeperClient {

    private static Logger logger = LoggerFactory.getLogger(ZookeeperClient.class);

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     * getInstance resets it to null when the feature is switched off.
     */
    private static volatile ZookeeperClient zookeeperClient;

    /**
     * Vector synchronizes each single add, remove and elements call. Claiming a free entry also
     * runs under the instance lock, in fetchOne and in the monitor.
     */
    private Vector<ApolloZooObject> clients_pool = new Vector<ApolloZooObject>();

    private String urls;

    /**
     * Null until the first ZookeeperClient is constructed; each construction replaces it with a
     * new JavaSerializer.
     */
    public static ZkSerializer zkSerializer;

    /**
     * A blank janus.zoo.urls aborts with NoSuchPropException before any client is opened.
     */
    private ZookeeperClient() throws NoSuchPropException {
        urls = ZooConfig.getConfig().getProperty("janus.zoo.urls");
        if (StringUtils.isBlank(urls)) {
            throw new NoSuchPropException("janus.zoo.urls " + "未配置");
        }
        int minClients = ZooConfig.getConfig().getIntProperty("janus.zoo.minClients", 1);
        // A minClients of 3 opens three clients, while 1, 0 or a negative value still opens
        // exactly one, so the pool never starts empty.
        if (minClients > 1) {
            for (int i = 0; i < minClients; i++) {
                clients_pool.add(new ApolloZooObject(init(urls)));
            }
        } else {
            clients_pool.add(new ApolloZooObject(init(urls)));
        }
        //java serializer
        zkSerializer = new JavaSerializer();
        //pool monitor
        monitor();
    }

    /**
     * Creates and starts one client for the connection string. Every setting is read from
     * ZooConfig on each call, so clients added later by fetchOne use the current property values.
     * The retry defaults are a 1000 ms base sleep, 1 retry and a 1500 ms maximum sleep.
     */
    private CuratorFramework init(String urls) {
        ExponentialBackoffRetry retryPolicy = new ExponentialBackoffRetry(ZooConfig.getConfig().getIntProperty("janus.zoo.baseSleepTimeMs", 1000)
                , ZooConfig.getConfig().getIntProperty("janus.zoo.maxRetries", 1)
                , ZooConfig.getConfig().getIntProperty("janus.zoo.maxSleepMs", 1500));

        CuratorFramework client;
        String scheme = ZooConfig.getConfig().getProperty("janus.zoo.scheme");
        String auth = ZooConfig.getConfig().getProperty("janus.zoo.auth");

        // Authorization is added only when both janus.zoo.scheme and janus.zoo.auth are non-blank,
        // and auth is turned into bytes with the platform default charset. Both branches use the
        // same timeouts and the namespace (default janus), which Curator prefixes to every path.
        if (StringUtils.isNotBlank(scheme) && StringUtils.isNotBlank(auth)) {
            client = CuratorFrameworkFactory.builder().connectString(urls)
                    .sessionTimeoutMs(ZooConfig.getConfig().getIntProperty("janus.zoo.session.timeout", 6000))
                    .connectionTimeoutMs(ZooConfig.getConfig().getIntProperty("janus.zoo.conn.timeout", 5000))
                    .retryPolicy(retryPolicy).namespace(ZooConfig.getConfig().getProperty("janus.zoo.namespace", "janus"))
                    .authorization(scheme, auth.getBytes()).build();
        } else {
            client = CuratorFrameworkFactory.builder().connectString(urls)
                    .sessionTimeoutMs(ZooConfig.getConfig().getIntProperty("janus.zoo.session.timeout", 6000))
                    .connectionTimeoutMs(ZooConfig.getConfig().getIntProperty("janus.zoo.conn.timeout", 5000))
                    .retryPolicy(retryPolicy).namespace(ZooConfig.getConfig().getProperty("janus.zoo.namespace", "janus")).build();
        }
        client.start();
        return client;
    }

    /**
     * Lends out a client already marked busy; callers hand it back through revertOssClient.
     * Because the method is synchronized, two callers cannot claim the same free entry here.
     */
    public synchronized CuratorFramework fetchOne() throws ZooPoolException {
        if (CollectionUtils.isEmpty(clients_pool)) {
            throw new ZooPoolException("ZOO CLIENT POOL INIT FAILED");
        }
        CuratorFramework zooClient;
        zooClient = fetchOneFreeClient();
        if (null == zooClient) {
            //没有空闲 申请
            int maxClients = ZooConfig.getConfig().getIntProperty("janus.zoo.maxClients", 5);
            int failOver = ZooConfig.getConfig().getIntProperty("janus.zoo.failOver", 2);
            long failOverMill = ZooConfig.getConfig().getLongProperty("janus.zoo.failOverMill", 100L);
            // With the defaults maxClients 5, failOver 2 and failOverMill 100: if four entries are
            // busy, 4 + 1 = 5 is not above 5, so a fifth client is opened. If five are busy,
            // failover runs instead: it sleeps 100 ms and rescans, up to twice, and then throws
            // ZooPoolException.
            if (clients_pool.size() + 1 > maxClients) {
                //failOver
                if (failOver > 0) {
                    // The sleeps run while the instance lock is held, so other fetchOne callers
                    // wait as well. revertOssClient is not synchronized and can still free an
                    // entry during the wait.
                    for (int i = 0; i < failOver; i++) {
                        //sleep ms
                        waitMoment(failOverMill);
                        zooClient = fetchOneFreeClient();
                        if (null != zooClient) {
                            break;
                        }
                    }
                    if (null == zooClient) {
                        throw new ZooPoolException("ZOO CLIENT POOL NO FREE");
                    }
                    return zooClient;
                } else {
                    throw new ZooPoolException("ZOO CLIENT POOL NO FREE");
                }
            } else {
                // The new entry is marked busy before it joins the pool, so no scan sees it as
                // free while it is lent out.
                ApolloZooObject zooObject = new ApolloZooObject(init(urls));
                zooObject.setBusy(true);
                zooClient = zooObject.getZooClient();
                clients_pool.add(zooObject);
            }
        }
        return zooClient;
    }

    /**
     * Matches the exact instance with == and clears the busy flag of the first match. A client
     * that is not in the pool is ignored without error.
     */
    protected void revertOssClient(CuratorFramework zooClient) {
        //现数据连接池回收
        Enumeration enumerate = clients_pool.elements();
        while (enumerate.hasMoreElements()) {
            ApolloZooObject apolloZooObject = (ApolloZooObject) enumerate.nextElement();
            if (zooClient == apolloZooObject.getZooClient()) {
                apolloZooObject.setBusy(false);
                break;
            }
        }
    }

    /**
     * An interrupt ends the sleep early and is only logged, so the failover loop moves straight on
     * to its next scan.
     */
    private void waitMoment(Long l) {
        try {
            Thread.sleep(l);
        } catch (InterruptedException e) {
            logger.error(ErrorUtil.holdExceptionMsg(e));
        }
    }

    /**
     * Claims the first entry, in pool order, whose flag is clear, and sets the flag before
     * returning its client. It returns null when every entry is busy or the pool is empty.
     */
    private CuratorFramework fetchOneFreeClient() {
        CuratorFramework zooClient = null;
        Enumeration enumerate = clients_pool.elements();
        while (enumerate.hasMoreElements()) {
            ApolloZooObject apolloZooObject = (ApolloZooObject) enumerate.nextElement();
            if (!apolloZooObject.isBusy()) {
                apolloZooObject.setBusy(true);
                zooClient = apolloZooObject.getZooClient();
                break;
            }
        }
        return zooClient;
    }

    /**
     * //关闭所有
     */
    private static void shutdownAll() {
        // Each entry is marked busy before it is closed, so the free-entry scans skip it. An
        // exception ends the loop and is logged.
        try {
            Enumeration enumerate = zookeeperClient.clients_pool.elements();
            while (enumerate.hasMoreElements()) {
                ApolloZooObject apolloZooObject = (ApolloZooObject) enumerate.nextElement();
                if (null != apolloZooObject) {
                    apolloZooObject.setBusy(true);
                    apolloZooObject.getZooClient().close();
                }
            }
        } catch (Exception e) {
            logger.error(ErrorUtil.holdExceptionMsg(e));
        }
    }

    /**
     * The check runs on every call. When janus.zoo.enable is missing or equals false in any case,
     * an existing pool is closed, the singleton is cleared and ZooException is thrown. Otherwise
     * the instance is created once under the class lock.
     */
    protected static ZookeeperClient getInstance() throws ZooException {
        //if zoo not enabled
        if ("false".equalsIgnoreCase(ZooConfig.getConfig().getProperty("janus.zoo.enable", "false"))) {
            if (null != zookeeperClient) {
                if (CollectionUtils.isNotEmpty(zookeeperClient.clients_pool)) {
                    //关闭所有
                    shutdownAll();
                }
                zookeeperClient = null;
            }
            throw new ZooException("zoo 功能未开启");
        }
        if (null == zookeeperClient) {
            synchronized (ZookeeperClient.class) {
                if (null == zookeeperClient) {
                    zookeeperClient = new ZookeeperClient();
                }
            }
        }
        return zookeeperClient;
    }

    /**
     * 监控并根据规则进行池内资源回收
     */
    private void monitor() {
        // The first run comes after 50 ms and then one every 30 seconds. Each run either records a
        // free-count sample or, once five are stored, judges whether to shrink the pool.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                logger.info("<<<<<<<<<<<<<<<active-zoo:>>>>>>>>>:" + zookeeperClient.clients_pool.size());
                try {
                    if (CollectionUtils.isNotEmpty(checkTimes) && checkTimes.size() >= 5) {
                        //检查当前所有可用连接数 是否连续5次比最小连接数多两倍 或 5次固定
                        int minClients = ZooConfig.getConfig().getIntProperty("janus.zoo.minClients", 5);
                        int freeCount = freeCount();
                        // minClients defaults to 5 here. Returning at this point skips the clear
                        // below, so the same five samples are judged again on each run until the
                        // free count exceeds minClients.
                        if (freeCount <= minClients) {
                            return;
                        }
                        boolean isReBack = false;
                        for (int i = 0, len = checkTimes.size(); i < len; i++) {
                            int val = checkTimes.get(i);
                            // Shrinks if any sample is more than 2 * minClients below the current
                            // free count, or if all samples are equal. With minClients 2 and a
                            // free count of 6, samples 1,3,2,2,3 qualify because 6 - 1 = 5 > 4,
                            // and samples 4,4,4,4,4 qualify because they are all equal.
                            if (freeCount - val > 2 * minClients || isAllOneVal(checkTimes)) {
                                isReBack = true;
                            }
                        }
                        if (isReBack) {
                            //从现有池里回收 minClients 个空闲连接客户端 如果回收的时候凑不够空闲的 那这次回收工作就作废了
                            Enumeration enumerate = zookeeperClient.clients_pool.elements();
                            List<ApolloZooObject> list = new ArrayList<>();
                            ApolloZooObject apolloZooObject;
                            // The instance lock keeps fetchOne from lending these entries
                            // meanwhile. One enumeration is shared across the passes, so each pass
                            // takes the next free entry after the previous one.
                            synchronized (ZookeeperClient.this) {
                                for (int i = 0; i < minClients; i++) {
                                    while (enumerate.hasMoreElements()) {
                                        apolloZooObject = (ApolloZooObject) enumerate.nextElement();
                                        if (!apolloZooObject.isBusy()) {
                                            apolloZooObject.setBusy(true);
                                            list.add(apolloZooObject);
                                            break;
                                        }
                                    }
                                }
                            }
                            // A full batch of minClients is closed and removed. A partial batch is
                            // freed again and the pool keeps its size this round.
                            if (list.size() == minClients) {
                                for (ApolloZooObject zooObject : list) {
                                    zooObject.setBusy(true);
                                    zooObject.getZooClient().close();
                                    zookeeperClient.clients_pool.remove(zooObject);
                                }
                            } else {
                                //恢复
                                for (ApolloZooObject zooObject : list) {
                                    revertOssClient(zooObject.getZooClient());
                                }
                            }
                            list.clear();
                        }
                        // Starts a fresh round of five samples, whether or not the pool shrank.
                        checkTimes.clear();   //清空 开始新一轮统计
                    } else {
                        checkTimes.add(freeCount());
                    }
                } catch (Exception e) {
                    // Catching everything here matters, because an exception escaping a TimerTask
                    // would end the Timer thread and every later check.
                    logger.error(ErrorUtil.holdExceptionMsg(e));
                } catch (Error error) {
                    logger.error(error.getMessage());
                }
            }
        }, 1000 / 20, 30 * 1000);
    }

    /**
     * Counts the entries in the singleton's pool whose busy flag is clear at the moment of the
     * scan.
     */
    private Integer freeCount() {
        Enumeration enumerate = zookeeperClient.clients_pool.elements();
        int count = 0;
        while (enumerate.hasMoreElements()) {
            ApolloZooObject apolloZooObject = (ApolloZooObject) enumerate.nextElement();
            if (!apolloZooObject.isBusy()) {
                count++;
            }
        }
        return count;
    }

    /**
     * True only for a single distinct value, as in 3,3,3,3,3. An empty list gives an empty set and
     * so returns false.
     */
    private boolean isAllOneVal(List<Integer> checkTimes) {
        Set<Integer> set = new HashSet<>(checkTimes);
        if (set.size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Free-count samples, one per timer run, gathered up to five and then cleared. Only the timer
     * task reads or changes it.
     */
    private List<Integer> checkTimes = new ArrayList<>();
}
