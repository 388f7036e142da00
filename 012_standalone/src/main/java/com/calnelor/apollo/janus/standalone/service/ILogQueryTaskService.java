/*
 * Declares batch storage of LogQueryTask records, per-user listing by query type, and deletion of
 * one expired task or of expired downloads. Unlike most siblings, it does not extend IService.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.calnelor.apollo.janus.standalone.entity.LogQueryTask;

import java.util.List;

public interface ILogQueryTaskService {

    void addBatch(List<LogQueryTask> records);

    void deleteExpireTask(String logQueryTaskId);

    void deleteExpireDownLoad();

    List<LogQueryTask> queryTasks(String userId, String queryType);
}
