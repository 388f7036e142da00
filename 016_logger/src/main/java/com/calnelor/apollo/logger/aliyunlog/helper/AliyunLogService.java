/*
 * Keeps a single shared pool of Aliyun log Client objects, each wrapped in an AliyunLogObject busy
 * flag, and uses it to write log items and page through query results. Callers borrow a client
 * through the synchronized logClient, which grows the pool up to a configured maximum or waits and
 * retries, and give it back in a finally block through revertLogClient. A timer samples the number
 * of idle clients every 30 seconds and, after five samples, removes a batch of idle clients when
 * the idle count has grown well beyond an earlier sample. Missing settings and failures are
 * reported through ApolloDdingFactory notices.
 */
package com.calnelor.apollo.logger.aliyunlog.helper;

import com.aliyun.openservices.log.Client;
import com.aliyun.openservices.log.common.LogItem;
import com.aliyun.openservices.log.exception.LogException;
import com.aliyun.openservices.log.request.GetLogsRequest;
import com.aliyun.openservices.log.request.PutLogsRequest;
import com.aliyun.openservices.log.response.GetLogsResponse;
import com.calnelor.apollo.logger.ApolloDdingFactory;
import com.calnelor.apollo.utils.ErrorUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliyunLogService {

    private static final Logger logger = LoggerFactory.getLogger(AliyunLogService.class);

    /**
     * Declared volatile so the double-checked read in getInstance never sees a partly built
     * service.
     */
    private static volatile AliyunLogService aliyunLogService;

    //存放连接池
    private Vector<AliyunLogObject> clients_pool = new Vector<AliyunLogObject>();

    // 安全日志 topic前缀
    private final static String TOPIC_PREX = "janus.topic_";

    private String project;

    private String endpoint;

    private String accessKeyId;

    private String accessKeySecret;

    /**
     * Used only for the initial pool size; the monitor re-reads the setting from configuration on
     * every tick.
     */
    private Integer minClients;

    /**
     * Sent with the TOPIC_PREX prefix on every put request.
     */
    private String topic;
    
    /**
     * The local host address attached to each put request; it stays null if the host lookup fails.
     */
    private String source;

    /**
     * Each blank required setting sends a notice and throws, so getInstance fails and the
     * singleton stays null; a later call tries again. A minClients of 1 or less still creates
     * exactly one client, so the pool never starts empty.
     */
    private AliyunLogService() {

        topic = AliLogConfig.getConfig().getProperty("aliyun.log.topic");
        project = AliLogConfig.getConfig().getProperty("aliyun.log.project");
        endpoint = AliLogConfig.getConfig().getProperty("aliyun.log.endPoint");
        accessKeyId = AliLogConfig.getConfig().getProperty("aliyun.log.accessKeyId");
        accessKeySecret = AliLogConfig.getConfig().getProperty("aliyun.log.accessKeySecret");
        minClients = AliLogConfig.getConfig().getIntProperty("aliyun.log.minClients",5);

        if(StringUtils.isBlank(project)){
            ApolloDdingFactory.getFactory().sendDdingNotice("aliyun log service project must not be empty");
            throw new RuntimeException("aliyun log service project must not be empty");
        }

        if(StringUtils.isBlank(endpoint)){
            ApolloDdingFactory.getFactory().sendDdingNotice("aliyun log service endpoint must not be empty");
            throw new RuntimeException("aliyun log service endpoint must not be empty");
        }

        if(StringUtils.isBlank(accessKeyId)){
            ApolloDdingFactory.getFactory().sendDdingNotice("aliyun log service accessKeyId must not be empty");
            throw new RuntimeException("aliyun log service accessKeyId must not be empty");
        }

        if(StringUtils.isBlank(accessKeySecret)){
            ApolloDdingFactory.getFactory().sendDdingNotice("aliyun log service accessKeySecret must not be empty");
            throw new RuntimeException("aliyun log service accessKeySecret must not be empty");
        }

        if (minClients>1){
            for (int i=0;i<minClients;i++){
                clients_pool.add(new AliyunLogObject(new  Client(endpoint, accessKeyId, accessKeySecret)));
            }
        }else{
            clients_pool.add( new AliyunLogObject(new  Client(endpoint, accessKeyId, accessKeySecret)));
        }

        monitor();
        try {
			InetAddress addr = InetAddress.getLocalHost();
			source = addr.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both
     * passed the first test from building two pools.
     */
    public static AliyunLogService getInstance(){
        if(null == aliyunLogService){
            synchronized (AliyunLogService.class){
                if(null == aliyunLogService){
                    aliyunLogService = new AliyunLogService();
                }
            }
        }

        return aliyunLogService;
    }

    public  void logger(String logStore , LogItem logItem){
        logger(logStore, Arrays.asList(logItem));
    }


    /**
     * If no client can be borrowed, the items are dropped without an error. A LogException is
     * logged and sent as a notice, but is not rethrown. A RuntimeException from an empty pool does
     * propagate. The finally block returns the client even after a failed put, so it does not stay
     * marked busy.
     */
    public  void logger(String logStore , List<LogItem> logItems){
        PutLogsRequest request = new PutLogsRequest(project, logStore, TOPIC_PREX + this.topic, source, logItems);
        Client client = null;
        try {
            client = logClient();
            if (null == client) return;
            client.PutLogs(request);
        } catch (LogException e) {
            logger.error(ErrorUtil.holdExceptionMsg(e));

            ApolloDdingFactory.getFactory().sendDdingNotice(ErrorUtil.holdExceptionMsg(e));
            return;
        } finally {
            if(null != client){
                revertLogClient(client);
            }
        }
    }


    /**
     * Returns null when the pool has no free client, and passes a LogException on to the caller.
     * The client is always returned in finally.
     */
    public GetLogsResponse queyLogPage(LogQueryParam param) throws LogException {
        GetLogsRequest request = new GetLogsRequest(project, param.getLogStore(), param.getFrom(), param.getTo(), param.getTopic(), param.getQuery(), param.getPage(), param.getSize(), param.isReverse());
        Client client = null;
        try {
            client = logClient();
            if (null == client) return null;
            return client.GetLogs(request);
        } finally {
            if(null != client){
                revertLogClient(client);
            }
        }
    }

    /**
     * 动态扩缩容操作
     */
    private void monitor() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // During the first five ticks the method only records the idle count, so a
                    // decision needs five earlier samples to compare against.
                    if (!CollectionUtils.isNotEmpty(checkTimes) || checkTimes.size() < 5) {
                        checkTimes.add(freeCount());
                        return;
                    }
                    int minClients = AliLogConfig.getConfig().getIntProperty("aliyun.log.minClients",5);
                    int freeCount = freeCount();
                    //任一检查时间段，当前free数比当时多出最小client数的两倍以上，即需回收
                    boolean isReBack = false;
                    for (int i = 0, len = checkTimes.size(); i < len; i++) {
                        int val = checkTimes.get(i);
                        // Example with minClients 5: samples [2,3,1,4,2] and a current idle count
                        // of 12 give 12-1=11, which is more than 10, so a shrink starts.
                        if ((freeCount - val) > minClients * 2) {
                            isReBack = true;
                        }
                    }
                    if (isReBack) {  //回收一批空闲的client
                        Enumeration enumerate = aliyunLogService.clients_pool.elements();
                        List<AliyunLogObject> list = new ArrayList<>();
                        // Locking the instance excludes logClient, a synchronized method, so no
                        // caller can borrow the clients being reserved here. The single
                        // enumeration carries on from where the last outer pass stopped, so each
                        // pass takes the next idle client.
                        synchronized (AliyunLogService.this) {
                            for (int i = 0; i < minClients; i++) {
                                while (enumerate.hasMoreElements()) {
                                    AliyunLogObject apolloOssObject = (AliyunLogObject) enumerate.nextElement();
                                    if (!apolloOssObject.isBusy()) {
                                        apolloOssObject.setBusy(true);
                                        list.add(apolloOssObject);
                                        break;
                                    }
                                }
                            }
                        }
                        // Clients leave the pool only when a full batch of minClients was
                        // reserved. A partial batch is released through revertLogClient, so the
                        // pool never shrinks by fewer than minClients at once.
                        if(list.size() == minClients){  //成功获取了足够数量的空闲client
                            for (AliyunLogObject ossObj : list) {
                                aliyunLogService.clients_pool.remove(ossObj);
                            }
                        }else{ //未能成功获取到足够数量的空闲client
                            for (AliyunLogObject ossObj : list) {
                                revertLogClient(ossObj.getClient());
                            }
                        }
                        list.clear();
                    }
                    // Clearing the samples restarts the five-tick collection after every decision,
                    // whether or not clients were removed.
                    checkTimes.clear();
                }catch (Exception e){
                    ApolloDdingFactory.getFactory().sendDdingNotice(ErrorUtil.holdExceptionMsg(e));
                }catch (Error error){
                    ApolloDdingFactory.getFactory().sendDdingNotice(ErrorUtil.holdExceptionMsg(error));
                }
            }
        }, 50, 30000);
    }

    /**
     * 将资源归还
     */
    private void revertLogClient(Client client) {
        Enumeration enumerate = clients_pool.elements();
        while (enumerate.hasMoreElements()) {
            AliyunLogObject aliyunLogObject = (AliyunLogObject) enumerate.nextElement();
            if (client == aliyunLogObject.getClient()) {
                aliyunLogObject.setBusy(false);
                break;
            }
        }
    }

    /**
     * 当前空闲client的数量
     */
    private Integer freeCount() {
        Enumeration enumerate = aliyunLogService.clients_pool.elements();
        int count = 0;
        while (enumerate.hasMoreElements()) {
            AliyunLogObject aliyunLogObject = (AliyunLogObject) enumerate.nextElement();
            if (!aliyunLogObject.isBusy()) {
                count++;
            }
        }
        logger.info("client free num" + count);
        return count;
    }


    /**
     * Idle counts recorded by the monitor between decisions; at most five are kept before a
     * decision clears them.
     */
    private List<Integer> checkTimes = new ArrayList<>();


    /**
     * 同步获取资源
     */
    private synchronized Client logClient() {
        if (CollectionUtils.isEmpty(clients_pool)) throw new RuntimeException("LOG CLIENT POOL INIT FAIL");

        Client client = getFreeLogClient();
        if (null == client)// 无空闲情况下
        {
            int maxClients = AliLogConfig.getConfig().getIntProperty("aliyun.log.maxClients",10);
            int failOver = AliLogConfig.getConfig().getIntProperty("aliyun.log.failOver",2);
            long failOverMill = AliLogConfig.getConfig().getLongProperty("aliyun.log.failOverMill",100L);

            // Example with defaults: a pool of 10 and maxClients 10 gives 11 > 10, so no client is
            // added. The method instead tries up to 2 more times, 100 ms apart, and returns null
            // if none frees up.
            if (clients_pool.size() + 1 > maxClients){ //不能再新建了
                if(failOver > 0){ /* 休息一会再重试*/
                    for (int i=0;i<failOver;i++){
                        waitMoment(failOverMill);
                        client = getFreeLogClient();
                        if (null != client){
                            break;
                        }
                    }

                    /* 最终还是没获取到*/
                    if(null == client){
                        logger.error("LOG CLIENT POOL NO FREE1");
                        return null;
                    }

                    return client;

                }else{
                    logger.error("LOG CLIENT POOL NO FREE");
                    return null;
                }
            }

            // The new client is marked busy before it is added to the pool, so no concurrent scan
            // can hand it out a second time.
            AliyunLogObject logObject = new AliyunLogObject(new  Client(endpoint, accessKeyId, accessKeySecret));
            logObject.setBusy(true);
            client = logObject.getClient();
            clients_pool.add(logObject);
        }

        return client;
    }

    /**
     * 等待一段时间
     */
    private void waitMoment(Long l){
        try {
            Thread.sleep(l);
        } catch (InterruptedException e) {
            ApolloDdingFactory.getFactory().sendDdingNotice(ErrorUtil.holdExceptionMsg(e));
        }
    }


    /**
     * 从资源总池中 拿空闲的
     */
    private Client getFreeLogClient() {
        Client client = null;
        Enumeration enumerate = clients_pool.elements();
        while (enumerate.hasMoreElements()) {
            AliyunLogObject aliyunLogObject = (AliyunLogObject) enumerate.nextElement();
            if (!aliyunLogObject.isBusy()) {
                aliyunLogObject.setBusy(true);
                client = aliyunLogObject.getClient();
                break;
            }
        }
        return client;
    }
}
