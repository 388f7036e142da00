/*
 * Builds Dding alert messages (text, markdown and action card), stamps each one with the node name
 * or the local IP, and posts its JSON to the ddUrl endpoint. Every send path ends in
 * ddingLogAlert. That method applies the isDDEnable switch and a process-wide rate limit, held in
 * two Guava caches, before it posts. The class is a lazily created singleton, so the IP is
 * resolved once. Mentions come from a comma-separated receivers string, either passed in or read
 * from ddReceivers.
 */
package com.calnelor.apollo.logger;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.calnelor.apollo.config.EmailConfig;
import com.calnelor.apollo.logger.aliyunlog.helper.AliyunLogHelper;
import com.calnelor.apollo.logger.mlogger.dding.ActionCardMessage;
import com.calnelor.apollo.logger.mlogger.dding.BaseMessage;
import com.calnelor.apollo.logger.mlogger.dding.MarkdownMessage;
import com.calnelor.apollo.logger.mlogger.dding.TextMessage;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.HttpUtil;
import com.calnelor.apollo.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApolloDdingFactory {
    private static final Logger logger = LoggerFactory
            .getLogger(ApolloDdingFactory.class);

    private static ApolloDdingFactory factory = null;
    private static BlockingQueue<String> queue;
    //3秒内不能超过2条通知，超过需等待15秒
    private static Cache<String, AtomicInteger> timesMap = CacheBuilder.newBuilder()
            .expireAfterWrite(3, TimeUnit.SECONDS)
            .maximumSize(1)
            .build();
    /**
     * While its single "wait" key is present, for 15 seconds after it is put, ddingLogAlert drops
     * every message. The key is set once the 3-second counter in timesMap goes past 2.
     */
    private static Cache<String, Boolean> waitMap = CacheBuilder.newBuilder()
            .expireAfterWrite(15, TimeUnit.SECONDS)
            .maximumSize(1)
            .build();
    /**
     * 本机IP
     */
    private String ipAddress = null;

    private ApolloDdingFactory() {
        this.ipAddress = SystemUtil.getIPAddress();
    }

    /**
     * The second null check inside the lock keeps two threads that both saw null from each
     * building an instance.
     */
    public static ApolloDdingFactory getFactory() {
        if (null == factory) {
            synchronized (ApolloDdingFactory.class) {
                if (null == factory) {
                    factory = new ApolloDdingFactory();
                }
            }
        }

        return factory;
    }


    /**
     * Appends the nodename property, or the local IP when it is unset, to the text. Mentions are
     * added only if the message has none. Returns whether the post got HTTP 200.
     */
    public boolean sendDdingNotice(String content, String ddReceivers){
        TextMessage msg = new TextMessage(content + " 故障机器:"+EmailConfig.getConfig().getProperty("nodename", ipAddress));
        setDefautlAtMobiles(msg, ddReceivers);
        msg.setToken(EmailConfig.getConfig().getProperty("ddToken"));
        return ddingLogAlert(msg.toJsonString());
    }

    public boolean sendDdingNotice(String content, String ddReceivers, String token){
        TextMessage msg = new TextMessage(content + "故障机器:"+EmailConfig.getConfig().getProperty("nodename", ipAddress));
        setDefautlAtMobiles(msg, ddReceivers);
        msg.setToken(token);
        return ddingLogAlert(msg.toJsonString());
    }

    public boolean sendDdingNotice(String content){
        return sendDdingNotice(content, EmailConfig.getConfig().getProperty("ddReceivers"));
    }

    /**
     * The text is the content formatted by AliyunLogHelper.info at the upper-cased level, prefixed
     * with "### " and followed by the node name. The send result is not returned.
     */
    public void sendButtonNotice(String logLevel, String content, String title, List<Map<String, String>> btns, List<String> ddReceivers){
        ActionCardMessage actionCardMessage = new ActionCardMessage();
        actionCardMessage.setToken(EmailConfig.getConfig().getProperty("ddToken"));
        String text = AliyunLogHelper.info(logLevel.toUpperCase(), content, null);
        actionCardMessage.setText("### "+text+"故障机器："+EmailConfig.getConfig().getProperty("nodename", ipAddress));
        actionCardMessage.setTitle(title);
        actionCardMessage.setBtns(btns);

        ddingLogAlert(actionCardMessage.toJsonString());
    }

    /**
     * Returns true only on HTTP 200. A disabled switch, the cool-down, a blank ddUrl, any other
     * status and any exception all give false, and exceptions are logged rather than thrown.
     */
    private boolean ddingLogAlert(String errJsonMsg) {
        boolean isSend = false;
        try{
            if(!EmailConfig.getConfig().getBooleanProperty("isDDEnable", false)){
                return isSend;
            }
            if(null !=  waitMap.getIfPresent("wait")){
                return isSend;
            }
            // The counter is put once and then only incremented, so the 3 seconds run from the
            // first message of a burst. Attempts count even if ddUrl is blank or the post fails.
            // Example: sends at 0s and 1s pass with k=1 and k=2. A third at 2s makes k=3, which
            // clears the counter and starts the wait, so it and every message until 17s are
            // dropped.
            AtomicInteger times = timesMap.getIfPresent("times");
            if(null == times){
                times = new AtomicInteger(0);
                timesMap.put("times", times);
            }
            int k = times.incrementAndGet();
            if (k > 2) {
                timesMap.invalidateAll();
                waitMap.put("wait", true);
                return isSend;
            }
            String ddUrl = EmailConfig.getConfig().getProperty("ddUrl");
            if (StringUtils.isNotBlank(ddUrl)) {
                Map<String, String> headerParam = new HashMap<>();
                headerParam.put("Authentication", EmailConfig.getConfig().getProperty("ddAuthentication"));
                headerParam.put("action", EmailConfig.getConfig().getProperty("ddAction"));
                headerParam.put("uiaSign", EmailConfig.getConfig().getProperty("ddUiaSign"));
                headerParam.put("serialNo", System.currentTimeMillis()+"");
                HttpUtil.ResponseCus res = HttpUtil.doPostJsonEntire(ddUrl, errJsonMsg, headerParam, new HashMap<>());
                if (null != res && res.getStatus() == 200) {
                    isSend = true;
                    return isSend;
                }
            } else {
                return isSend;
            }
        }catch (Exception e){
            logger.error("钉钉报警异常", e);
        }
        return isSend;
    }

    /**
     * Appends a bold IP label, the local IP and a blank line after whatever the caller has already
     * added, changing the message in place.
     */
    public boolean ddingMarkdown(MarkdownMessage msg, String ddReceivers){
        msg.add(MarkdownMessage.getBoldText("故障IP:"));
        msg.setToken(EmailConfig.getConfig().getProperty("ddToken"));
        msg.add(ipAddress);
        msg.add("\n\n");
        setDefautlAtMobiles(msg, ddReceivers);
        return ddingLogAlert(msg.toJsonString());
    }

    public boolean ddingMarkdown(MarkdownMessage msg){
        msg.setToken(EmailConfig.getConfig().getProperty("ddToken"));
        return ddingMarkdown(msg, EmailConfig.getConfig().getProperty("ddReceivers"));
    }
    /**
     * StringUtils.split treats a run of commas as one separator, so "a,,b" mentions a and b.
     */
    private void setDefautlAtMobiles(BaseMessage msg, String ddReceivers) {
        if (!msg.hasMobiles() && StringUtils.isNotBlank(ddReceivers)) {
            String[] atMobiles = StringUtils.split(ddReceivers, ",");
            for (String mobile : atMobiles)
                msg.addMobile(mobile);
        }
    }

    /**
     * Dividing by zero throws an ArithmeticException. Its stack text goes down
     * ApolloLoggerFactory's error path, which, when enabled, queues it and sends a Dding notice.
     */
    public static void main(String[] args) {
        try{
            int i = 1/0;
        }catch (Exception e){
            ApolloLoggerFactory.getFactory().loggerError(logger, ErrorUtil.getStackMsg(e));
        }
    }
}
