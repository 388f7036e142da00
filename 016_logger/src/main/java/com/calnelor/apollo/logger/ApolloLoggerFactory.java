/*
 * Queues formatted application log lines in a bounded in-memory queue for background
 * BusinessLogTask workers, and reads stored logs back through AliyunLogService. The private
 * constructor copies the settings into static fields and creates the queue and the workers, so the
 * settings take effect on the first getFactory call. Each logging method first checks its level
 * against AliyunLogConstants.getCandiLoggers(LOG_LEVEL). doOffer then formats the line, queues it,
 * and for ERROR also sends a Dding notice through ApolloDdingFactory. The overloads that take a
 * Logger fall back to that slf4j logger when cloud logging is switched off.
 */
package com.calnelor.apollo.logger;

import com.aliyun.openservices.log.common.LogContent;
import com.aliyun.openservices.log.common.QueriedLog;
import com.aliyun.openservices.log.response.GetLogsResponse;
import com.calnelor.apollo.config.EmailConfig;
import com.calnelor.apollo.logger.aliyunlog.helper.AliLogConfig;
import com.calnelor.apollo.logger.aliyunlog.helper.AliyunLogConstants;
import com.calnelor.apollo.logger.aliyunlog.helper.AliyunLogHelper;
import com.calnelor.apollo.logger.aliyunlog.helper.AliyunLogService;
import com.calnelor.apollo.logger.aliyunlog.helper.BusinessLogTask;
import com.calnelor.apollo.logger.aliyunlog.helper.LogQueryParam;
import com.calnelor.apollo.pool.thread.ApolloThreadPool;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApolloLoggerFactory {

    private static Logger logger = LoggerFactory.getLogger(AliyunLogService.class);
    private static ApolloLoggerFactory factory = null;

    /**
     * Overwritten by the constructor with aliyun.log.level in upper case, default INFO.
     */
    private static String LOG_LEVEL = "info";

    /**
     * The most lines one drainTo call moves out of the queue.
     */
    private static Integer COUNT_DRAIN = 10;

    /**
     * Read from aliyun.log.enable. While false nothing is queued, no ERROR notice is sent from
     * here, and findLogger returns null.
     */
    private static boolean ENABLE = false;
    public static boolean LOCAL_ENABLE = false;
    public static int THREAD_NUM = 2;
    private static BlockingQueue<String> queue;

    public static ApolloLoggerFactory getFactory(){
        if(null == factory){
            synchronized(ApolloLoggerFactory.class){
                if(null == factory){
                    factory = new ApolloLoggerFactory();
                }
            }
        }

        return factory;
    }

    /**
     * The queue size falls back to 5*1024 (5120) if reading aliyun.log.queue.size throws. The
     * workers are named BusinessLogTask_0, BusinessLogTask_1 and so on, and THREAD_NUM of them are
     * submitted to ApolloThreadPool.
     */
    private ApolloLoggerFactory(){
        ENABLE = AliLogConfig.getConfig().getBooleanProperty("aliyun.log.enable", false);
        LOCAL_ENABLE = EmailConfig.getConfig().getBooleanProperty("local.logger.enable", false);
        LOG_LEVEL = AliLogConfig.getConfig().getProperty("aliyun.log.level", "INFO").toUpperCase();
        COUNT_DRAIN = AliLogConfig.getConfig().getIntProperty("aliyun.log.drain.num", 10);
        THREAD_NUM = AliLogConfig.getConfig().getIntProperty("aliyun.log.thread.num", 3);
        int qs = 0;
        try{
            qs = AliLogConfig.getConfig().getIntProperty("aliyun.log.queue.size", 5*1024);
        }catch (Exception e) {
            logger.error(ErrorUtil.getStackMsg(e));
            qs = 5*1024;
        }
        queue = new LinkedBlockingQueue<>(qs);
        for(int i=0;i<THREAD_NUM;i++){
            BusinessLogTask logTask = new BusinessLogTask();
            logTask.setThreadName(BusinessLogTask.class.getSimpleName()+"_"+i);
            ApolloThreadPool.getInstance().submit(logTask);
        }
    }

    /**
     * Does not wait: it moves at most COUNT_DRAIN queued lines into items, possibly none, and
     * returns at once.
     */
    public void drainTo(List<String> items){
        queue.drainTo(items, COUNT_DRAIN);
    }

    /**
     * These deprecated methods have no Logger fallback. The INFO and DEBUG variants pass LOG_LEVEL
     * as the level tag, while the WARN and ERROR variants pass their own level name.
     */
    @Deprecated
    public void logger(String content){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("INFO")){
            return;
        }
        doOffer(LOG_LEVEL, content, null);
    }

    @Deprecated
    public void loggerInfo(String format, Object... arr){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("INFO")){
            return;
        }
        doOffer(LOG_LEVEL, format, arr);
    }

    @Deprecated
    public void loggerInfo(String content){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("INFO")){
            return;
        }
        doOffer(LOG_LEVEL, content, null);
    }

    @Deprecated
    public void loggerDebug(String format, Object... arr){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("DEBUG")){
            return;
        }
        doOffer(LOG_LEVEL, format, arr);
    }

    @Deprecated
    public void loggerDebug(String content){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("DEBUG")){
            return;
        }
        doOffer(LOG_LEVEL, content, null);
    }

    @Deprecated
    public void loggerWarn(String format, Object... arr){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("WARN")){
            return;
        }
        doOffer("WARN", format, arr);
    }

    @Deprecated
    public void loggerWarn(String content){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("WARN")){
            return;
        }
        doOffer("WARN", content, null);
    }

    @Deprecated
    public void loggerError(String format, Object... arr){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("ERROR")){
            return;
        }
        doOffer("ERROR", format, arr);
    }

    @Deprecated
    public void loggerError(String content){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("ERROR")){
            return;
        }
        doOffer("ERROR", content, null);
    }

    /**
     * Returns false only when ENABLE is off. Otherwise it returns true even if offer rejected the
     * line. An ERROR line is also sent as a Dding notice, which is still subject to that factory's
     * own switch and rate limit.
     */
    private boolean doOffer(String level, String format, Object... arr){
        if(!ENABLE){
            return false;
        }
        String logMsg = AliyunLogHelper.info(level.toUpperCase(), format, arr);

        offer(logMsg);

        if("ERROR".equalsIgnoreCase(level)){
            ApolloDdingFactory.getFactory().sendDdingNotice(logMsg);
        }
        return true;
    }

    /**
     * Returns false only when disabled, which is the signal the public Logger overloads use to
     * fall back.
     */
    private boolean doOffer(Logger logger, String level, String format, Object... arr){
        if(!ENABLE){
            return ENABLE;
        }
        return doOffer(level, format, arr);
    }

    /**
     * offer never blocks. When the queue is full, it empties the queue, dropping every waiting
     * line as well as this one, and returns false.
     */
    private static boolean offer(String item){
        boolean result = queue.offer(item);
        if(!result){
            queue.clear();
        }
        return result;
    }

    /**
     * Returns null when disabled, when no log is found, or when a query throws before the list is
     * built. An exception is only printed, so a partly built list can also be returned.
     */
    public List<String> findLogger(LogQueryParam param){
        if(!ENABLE){
            return null;
        }
        List<String> loggerList = null;
        try{
            GetLogsResponse response = AliyunLogService.getInstance().queyLogPage(param);
            ArrayList<QueriedLog> list = response.GetLogs();
            int region = AliLogConfig.getConfig().getIntProperty("aliyun.log.region", 3600);
            // 查询结果为空时，按时间步长分段查询并按关键字过滤
            if(CollectionUtils.isEmpty(list) && null != param.getFrom()&& null != param.getTo() && param.getTo() - param.getFrom() <= region){
                // Fallback scan, run only when the first query found nothing and the span is at
                // most aliyun.log.region (default 3600). The range is walked in windows of
                // aliyun.log.step (default 60), each queried with an empty query and a page size
                // of 100. A log is kept only if its JSON text contains the original query.
                // Example: from 1000 to 1150 with step 60 gives the windows 1000-1060, 1060-1120
                // and 1120-1180, so three queries are made and the last window reaches past the
                // end.
                int start = param.getFrom(), end = param.getTo();
                String lg = param.getLogStore(), query = param.getQuery();
                int step = AliLogConfig.getConfig().getIntProperty("aliyun.log.step", 60);
                while(end > start){
                    param = LogQueryParam.CREATED().logStore(lg)
                            .query("")
                            .size(100)
                            .from(Math.toIntExact(start))
                            .to(Math.toIntExact(start+step))
                            .build();
                    // start is advanced before the query, so the loop stops once start reaches or
                    // passes end.
                    start += step;
                    response = AliyunLogService.getInstance().queyLogPage(param);
                    List<QueriedLog> eq = response.GetLogs();
                    if(CollectionUtils.isNotEmpty(eq)){
                        for(QueriedLog log : eq){
                            if(JacksonUtil.getInstance().toJson(log).contains(query)){
                                list.add(log);
                            }
                        }
                    }
                }
            }

            if(CollectionUtils.isEmpty(list)){
                return loggerList;
            }
            loggerList = new ArrayList<>();
            // Each log becomes its content values joined, each followed by two spaces: the values
            // a and b give "a  b  ". Logs without an item or without contents are skipped.
            for(QueriedLog log : list){
                if(null != log.GetLogItem() && CollectionUtils.isNotEmpty(log.GetLogItem().GetLogContents())){
                    String str = "";
                    for(LogContent logContent : log.GetLogItem().GetLogContents()){
                        str += logContent.GetValue()+"  ";
                    }
                    loggerList.add(str);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return loggerList;
    }

    /**
     * For this and the overloads below, after the level check doOffer returns false only when
     * cloud logging is disabled. Only then is the message written to the given logger, and only if
     * one was passed.
     */
    public void loggerInfo(Logger logger, String format, Object... arr){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("INFO")){
            return;
        }
        boolean result = doOffer(logger, "INFO", format, arr);
        if(!result && null != logger){
            logger.error(format, arr);
        }
    }

    public void loggerInfo(Logger logger, String content){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("INFO")){
            return;
        }
        boolean result = doOffer(logger, "INFO", content, null);
        if(!result && null != logger){
            logger.error(content);
        }
    }

    public void loggerDebug(Logger logger, String format, Object... arr){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("DEBUG")){
            return;
        }
        boolean result = doOffer(logger, "DEBUG", format, arr);
        if(!result && null != logger){
            logger.error(format, arr);
        }
    }

    public void loggerDebug(Logger logger, String content){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("DEBUG")){
            return;
        }
        boolean result = doOffer(logger, "DEBUG", content, null);
        if(!result && null != logger){
            logger.error(content);
        }
    }

    public void loggerWarn(Logger logger, String format, Object... arr){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("WARN")){
            return;
        }
        boolean result = doOffer(logger, "WARN", format, arr);
        if(!result && null != logger){
            logger.error(format, arr);
        }
    }

    public void loggerWarn(Logger logger, String content){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("WARN")){
            return;
        }
        boolean result = doOffer(logger, "WARN", content, null);
        if(!result && null != logger){
            logger.error(content);
        }
    }

    public void loggerError(Logger logger, String format, Object... arr){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("ERROR")){
            return;
        }
        boolean result = doOffer(logger, "ERROR", format, arr);
        if(!result && null != logger){
            logger.error(format, arr);
        }
    }

    public void loggerError(Logger logger, String content){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("ERROR")){
            return;
        }
        boolean result = doOffer(logger, "ERROR", content, null);
        if(!result && null != logger){
            logger.error(content);
        }
    }

    /**
     * Checks the level as INFO, queues the content, and always tries the action-card notice,
     * whether or not queueing is enabled. The notice is formatted with LOG_LEVEL.
     */
    public void loggerNotice(Logger logger, String content, String title, List<Map<String, String>> btns, List<String> ddReceivers){
        if(!AliyunLogConstants.getCandiLoggers(LOG_LEVEL).contains("INFO")){
            return;
        }
        boolean result = doOffer(logger, "INFO", content, null);

        ApolloDdingFactory.getFactory().sendButtonNotice(LOG_LEVEL, content, title, btns, ddReceivers);
        if(!result && null != logger){
            logger.error(content);
        }
    }
}
