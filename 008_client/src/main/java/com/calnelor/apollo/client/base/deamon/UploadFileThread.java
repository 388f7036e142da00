package com.calnelor.apollo.client.base.deamon;

import com.calnelor.apollo.client.base.api.helpers.QuartzHelper;
import com.calnelor.apollo.client.base.transport.fileupload.job.UploadScheduleJob;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.pool.thread.ApolloThread;
import com.calnelor.apollo.utils.ErrorUtil;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程服务：文件上传定时服务
 */
public class UploadFileThread extends ApolloThread {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private ClientConfig clientConfig = ClientConfig.getConfig();

    //定时器
    private Scheduler scheduler;

    public UploadFileThread(String threadName) {
        this.setThreadName(threadName);
    }

    @Override
    public void stop() {
        super.stop();
        try {
            // Shutdown errors are logged and not rethrown, so the base stop already done still
            // holds.
            scheduler.shutdown();
        } catch (SchedulerException e) {
            logger.error(String.format("文件上传定时器 stop exception：%s", ErrorUtil.getStackMsg(e)));
        }
    }

    @Override
    public void recycle() {
        try {
            // A restart needs all three: the thread is dead, the scheduler was created, and it has
            // been shut down. Otherwise nothing happens, not even the base recycle.
            if(this.isDead() && scheduler != null && scheduler.isShutdown()){
                super.recycle();
                scheduler.start();
            }
        } catch (SchedulerException e) {
            logger.error(String.format("文件上传定时器 start exception：%s", ErrorUtil.getStackMsg(e)));
        }
    }

    @Override
    public Object call() throws Exception {
        // The job and trigger names are fixed. The cron text comes from the scanCornExpress
        // property. The returned scheduler is kept so that stop and recycle can reach it.
        Thread.currentThread().setName(this.getThreadName());
        //启动文件上传调度器
        scheduler = QuartzHelper.addJob("UploadScheduleJob", "UploadScheduleJobTrigger",
                UploadScheduleJob.class, clientConfig.getProperty("scanCornExpress"));

        return null;
    }
}
