/*
 * Builds a Quartz cron job from a job class and starts a scheduler to run it. Each call asks a new
 * StdSchedulerFactory for a scheduler, registers one job and one cron trigger under fixed group
 * names, starts the scheduler and returns it so the caller can stop it later.
 */
package com.calnelor.apollo.client.base.transport.fileupload.quartz;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class QuartzHelper {
    /**
     * @desc 任务组名称.
     */
    private static final String JOB_GROUP_NAME = "QUARTZ_JOB_GROUP_NAME";
    /**
     * @desc 触发器组名称.
     */
    private static final String TRIGGER_GROUP_NAME = "QUARTZ_TRIGGER_GROUP_NAME";

    /**
     * An invalid cron expression fails in cronSchedule before anything is scheduled, and a job or
     * trigger name already stored in the scheduler makes scheduleJob throw SchedulerException.
     */
    public static Scheduler addJob(String jobName, String triggerName, Class<? extends Job> jobClass, String cronExpress) throws SchedulerException {
        //创建一个SchedulerFactory工厂实例
        SchedulerFactory sf = new StdSchedulerFactory();
        // 从工厂中获取调度实例
        Scheduler sched = sf.getScheduler();
        // 创建JobDetail
        JobDetail job = JobBuilder.newJob(jobClass).withIdentity(jobName, JOB_GROUP_NAME).build();
        // 创建Trigger 触发器
        CronTrigger trigger = (CronTrigger) TriggerBuilder.newTrigger().withIdentity(triggerName, TRIGGER_GROUP_NAME).
                withSchedule(CronScheduleBuilder.cronSchedule(cronExpress)).build();
        sched.scheduleJob(job, trigger);
        // 启动任务
        sched.start();
        return sched;
    }
}
