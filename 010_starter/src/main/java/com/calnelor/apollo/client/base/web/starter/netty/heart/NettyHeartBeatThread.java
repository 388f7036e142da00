/*
 * Sends a keep-alive message to the server on a timer, optionally with CPU, disk and memory usage.
 * When the pool runs call, it names the thread and schedules a TimerTask on the Timer's own
 * background thread, so call returns at once. Each run builds a SealedMessage with header type
 * keepAlived1, the client user id and the shared nid map, fills the payload and sends it through
 * the client. stop cancels the timer, and recycle reschedules only when the thread is reported
 * dead.
 */
package com.calnelor.apollo.client.base.web.starter.netty.heart;

import com.google.common.collect.Maps;
import com.calnelor.apollo.client.base.web.starter.common.sysmonitor.ISysMonitor;
import com.calnelor.apollo.client.base.web.starter.common.sysmonitor.SysMonitorFactory;
import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.calnelor.apollo.client.base.web.starter.springboot.config.NettyClientProperties;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pool.thread.ApolloThread;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NettyHeartBeatThread extends ApolloThread
{

    private static Logger logger = LoggerFactory.getLogger(NettyHeartBeatThread.class);

    private Timer timer = null;

    private final NettyClientProperties clientConf;
    private final INettyClient client;

    /**
     * Extras map placed in every heartbeat header; it is filled once in the constructor and
     * reused, never rebuilt per message.
     */
    private final HashMap<String, String> emtyOthers = new HashMap<>(1);

    public NettyHeartBeatThread(INettyClient client)
    {
        this.client = client;
        this.clientConf = client.getNettyConfig();
        Integer nid = clientConf.getNid();// 获取客户端设置ID
        // An unset nid is sent as "1", and a nid of 7 becomes "7".
        emtyOthers.put("nid", nid == null ? "1" : nid + "");
        setThreadName("Netty Client心跳服务");
    }

    @Override
    public void stop()
    {
        logger.info("【{}】stop", getThreadName());
        super.stop();
        // Cancelling the Timer drops the scheduled heartbeat and lets its background thread end; a
        // run already in progress still finishes.
        timer.cancel();
    }

    @Override
    public void recycle()
    {
        // Only a dead thread is restarted; a live one keeps its existing timer, so no second
        // schedule is added.
        if (isDead())
            start();
    }

    public Object call()
            throws Exception
    {
        Thread.currentThread().setName(getThreadName());
        start();
        return null;
    }

    /**
     * <strong>Private.</strong>
     * <p>
     * 初始化并执行心跳定时器任务
     * </p>
     */
    private void start()
    {

        timer = new Timer();
        TimerTask timerTask = createNettyHeartBeatTimerTask();
        // A delay of 0 sends the first beat at once, then one every heartRate milliseconds, 3000
        // by default; Timer rejects a period of zero or less.
        timer.schedule(timerTask, 0, clientConf.getHeartRate());
        logger.info("【{}】start success", getThreadName());
        super.recycle();
    }

    /**
     * <strong>Protected.</strong>
     * <p>
     * 创建并获取心跳定时任务
     * </p>
     */
    protected TimerTask createNettyHeartBeatTimerTask()
    {
        final String userId = clientConf.getClientUserId();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                SealedMessage msg = null;
                try
                {
                    SealedMessage.Header header =
                            new SealedMessage.Header(userId, "keepAlived1", emtyOthers);
                    Map<String, Double> mSysinfo = Maps.newHashMap();
                    SealedMessage.Payload body = new SealedMessage.Payload(mSysinfo);
                    // With monitoring off, all three metrics are NaN, so the payload always
                    // carries the same three keys.
                    boolean isMonitor = clientConf.getMonitor();
                    if (isMonitor)
                    { // 开启性能检测参数
                        ISysMonitor monitor = SysMonitorFactory.getSysMonitor();
                        // Without a system monitor the JVM monitor is used through put, which also
                        // falls back to NaN if that monitor is null.
                        if (monitor == null)
                        {
                            monitor = SysMonitorFactory.getJVMMonitor();
                            NettyHeartBeatThread.this.put(mSysinfo, monitor); // JVM检测
                        }
                        else
                        {
                            mSysinfo.put("client_performance_cpu", monitor.getCpuUsage());
                            mSysinfo.put("client_performance_disk", monitor.getDiskUsage());
                            mSysinfo.put("client_performance_mem", monitor.getMemUsage());
                        }
                    }
                    else
                    {
                        mSysinfo.put("client_performance_cpu", Double.NaN);
                        mSysinfo.put("client_performance_disk", Double.NaN);
                        mSysinfo.put("client_performance_mem", Double.NaN);
                    }
                    msg = new SealedMessage(header, body);
                    // A result of 1 is logged as success and anything else as fail; nothing is
                    // retried before the next scheduled beat.
                    int result = client.sendMsg(msg);
                    logger.debug("心跳发送【{}】...", result == 1? "success":"fail");
                }
                catch (Exception e)
                {
                    // Catching here keeps the Timer alive, because an exception escaping run would
                    // cancel the Timer and stop all later heartbeats.
                    logger.error("【{}】exception：", getThreadName(), e);
                }
            }
        };

        return task;
    }

    /**
     * Fills the three usage metrics from the given monitor, or with NaN when it is null.
     */
    private void put(Map<String, Double> mSysinfo, ISysMonitor monitor)
    {
        if (monitor != null)
        {
            mSysinfo.put("client_performance_cpu", monitor.getCpuUsage());
            mSysinfo.put("client_performance_disk", monitor.getDiskUsage());
            mSysinfo.put("client_performance_mem", monitor.getMemUsage());
        }
        else
        {
            mSysinfo.put("client_performance_cpu", Double.NaN);
            mSysinfo.put("client_performance_disk", Double.NaN);
            mSysinfo.put("client_performance_mem", Double.NaN);
        }
    }

}
