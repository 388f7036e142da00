/*
 * Schedules a Quartz job class on a cron expression. addJob builds a job and a cron trigger under
 * fixed group names, registers both on the scheduler obtained from a StdSchedulerFactory, starts
 * that scheduler and returns it.
 */
package com.calnelor.apollo.client.base.api.helpers;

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

  private static final String JOB_GROUP_NAME = "QUARTZ_JOB_GROUP_NAME";
  private static final String TRIGGER_GROUP_NAME = "QUARTZ_TRIGGER_GROUP_NAME";

  /**
   * Synchronized so that concurrent callers register their jobs one at a time. A job name or
   * trigger name already used in its group, or an invalid cron expression, makes the call throw
   * instead of scheduling.
   */
  public static synchronized Scheduler addJob(String jobName, String triggerName, Class<? extends Job> jobClass, String cronExpress)
      throws SchedulerException {
    SchedulerFactory factory = new StdSchedulerFactory();
    Scheduler scheduler = factory.getScheduler();
    JobDetail job = JobBuilder.newJob(jobClass)
        .withIdentity(jobName, JOB_GROUP_NAME)
        .build();
    CronTrigger trigger = (CronTrigger) TriggerBuilder.newTrigger()
        .withIdentity(triggerName, TRIGGER_GROUP_NAME)
        .withSchedule(CronScheduleBuilder.cronSchedule(cronExpress))
        .build();
    scheduler.scheduleJob(job, trigger);
    // Starting the scheduler after scheduling makes the trigger fire from now on, and the caller
    // receives the scheduler so it can manage it.
    scheduler.start();
    return scheduler;
  }

}
