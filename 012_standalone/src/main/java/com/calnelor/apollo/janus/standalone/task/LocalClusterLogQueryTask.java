/*
 * Drains log-query commands from SysCmdCache once a second, turns each into a LogQueryTask keyed
 * by the command's uuid and tied to a known project code, and saves each pass's tasks in one
 * addBatch call. Work starts only when ProjectConfigCache reports a finished refresh that is not
 * running and has both the project and consumer maps filled. Commands whose project cannot be
 * resolved are logged and dropped. A pass counter also switches on a cleanup of stored tasks older
 * than five minutes.
 */
package com.calnelor.apollo.janus.standalone.task;

import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.dto.ProjectDto;
import com.calnelor.apollo.janus.standalone.entity.LogQueryTask;
import com.calnelor.apollo.janus.standalone.model.RabbitMqConsumer;
import com.calnelor.apollo.janus.standalone.service.impl.LogQueryTaskServiceImpl;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.framework.record.cache.SysCmdCache;
import com.calnelor.janus.framework.record.domain.LocalClusterLogQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从缓存中取出日志查询指令并保存为查询任务
 */
public class LocalClusterLogQueryTask extends Thread{
    private static final Logger log = LoggerFactory.getLogger(LocalClusterLogQueryTask.class);
    private final LogQueryTaskServiceImpl logQueryTaskService ;

    public LocalClusterLogQueryTask(LogQueryTaskServiceImpl logQueryTaskService) {
        this.logQueryTaskService = logQueryTaskService;
    }

    /**
     * Counts loop passes. It is bumped in the finally block, so failed passes count too, and it is
     * never reset.
     */
    private volatile int times = 0 ;

    @Override
    public void run() {
        log.info("LocalClusterLogQueryTask, startTask");
        // Loops until StandaloneTaskUtils.isSpringReady turns false; the flag is read at the top
        // of each pass.
        while (StandaloneTaskUtils.isSpringReady) {

            boolean canRun = false;
            try {
                Map<String, ProjectDto> projectCodeCache = ProjectConfigCache.projectCodeCache;
                Map<String, RabbitMqConsumer> rabbitMqConsumerMap = ProjectConfigCache.rabbitMqConsumerMap;
                // All conditions must hold. If the config is being refreshed, or either map is
                // null or empty, nothing is polled and commands stay in SysCmdCache for a later
                // pass.
                canRun = !ProjectConfigCache.isRefresh && ProjectConfigCache.isRefreshFinish && projectCodeCache != null && projectCodeCache.size() > 0 && rabbitMqConsumerMap != null && rabbitMqConsumerMap.size() > 0 && this.logQueryTaskService != null;
                // Taken once per pass, so every task saved in the same batch shares one creation
                // time.
                String createdTime = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
                if (canRun) {
                    LocalClusterLogQuery logQuery = SysCmdCache.poll();
                    List<LogQueryTask> tasks = new ArrayList<>();
                    // Polls until the cache returns null, so one pass empties whatever is queued
                    // at that moment.
                    while (logQuery != null) {
                        LogQueryTask task = disPactherLogQuery(logQuery, createdTime);
                        if (task == null) {
                            log.error("disPactherLogQuery error: {}", JacksonUtil.getInstance().toJson(logQuery));
                        } else {
                            tasks.add(task);
                        }
                        logQuery = SysCmdCache.poll();
                    }
                    if (CollectionUtils.isNotEmpty(tasks)) {
                        log.info("addBatch {}", tasks.size());
                        logQueryTaskService.addBatch(tasks);
                    }
                }
                // times is checked before its increment, so the cleanup first runs on the 302nd
                // pass and, since times is not reset, on every pass after that.
                if(times > 300){
                    // The cutoff is now minus five minutes, in the same yyyy-MM-dd HH:mm:ss text
                    // form as createdTime; e.g. a pass at 10:07:30 deletes with a cutoff of
                    // 10:02:30.
                    String expireTime = DateUtils.format(DateUtils.addDateMinutes(new Date(),-5), "yyyy-MM-dd HH:mm:ss");
                    logQueryTaskService.deleteExpireTask(expireTime);
                }
            }
            catch(Exception e) {
                log.error("LocalClusterLogQueryTask error :{}", ErrorUtils.getStackMsg(e));
            }
            catch(Error e){
                log.error(ErrorUtils.getStackMsg(e));
            }
            finally{
                times++;
                try {
                    TimeUnit.SECONDS.sleep(1);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null, which the caller logs as an error, when the log location is blank, the project
     * code cache is null or empty, or no project matches the code. Otherwise the task stores the
     * whole query as JSON under the query's uuid.
     */
    private LogQueryTask disPactherLogQuery(LocalClusterLogQuery logQuery, String createdTime){
        String uuid = logQuery.getUuid();
        String projectCode = logQuery.getLogLocation();
        if(StringUtils.isBlank(projectCode)){
            return null;
        }
        Map<String, ProjectDto> projectCodeCache = ProjectConfigCache.projectCodeCache;
        if(projectCodeCache == null || projectCodeCache.size()==0){
            return null;
        }
        ProjectDto projectDto = projectCodeCache.get(projectCode);
        if(projectDto == null){
            return null;
        }
        LogQueryTask logQueryQueryTask = new LogQueryTask();
        logQueryQueryTask.setId(uuid);
        logQueryQueryTask.setProjectCode(projectCode);
        logQueryQueryTask.setQueryContent(JacksonUtil.getInstance().toJson(logQuery));
        logQueryQueryTask.setCreatedTime(createdTime);
        return logQueryQueryTask;
    }
}
