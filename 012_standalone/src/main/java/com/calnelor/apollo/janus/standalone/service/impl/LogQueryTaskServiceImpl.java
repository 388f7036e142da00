/*
 * Persists log query tasks through LogQueryTaskMapper: it inserts tasks in batches, looks them up
 * by consumer code and IP, and removes expired entries. Each method is a direct call to the
 * mapper, with no extra checks.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.apollo.janus.standalone.entity.LogQueryTask;
import com.calnelor.apollo.janus.standalone.mapper.LogQueryTaskMapper;
import com.calnelor.apollo.janus.standalone.service.ILogQueryTaskService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 *  服务实现类
 * </p>
 *
 */
@Service
public class LogQueryTaskServiceImpl extends ServiceImpl<LogQueryTaskMapper, LogQueryTask> implements ILogQueryTaskService {

    private static final Logger log = LoggerFactory.getLogger(LogQueryTaskServiceImpl.class);

    @Autowired
    private LogQueryTaskMapper  logQueryTaskMapper;

    @Override
    public void addBatch(List<LogQueryTask> tasks) {
        logQueryTaskMapper.addBatch(tasks);
    }

    @Override
    public void deleteExpireTask(String expireTime) {
        // Expired tasks are deleted first, and then the same download cleanup as
        // deleteExpireDownLoad runs. A caller of this method therefore does not need to call both.
        logQueryTaskMapper.deleteExpireTask(expireTime);
        logQueryTaskMapper.deleteExpireDownLoad();
    }

    @Override
    public void deleteExpireDownLoad() {
        logQueryTaskMapper.deleteExpireDownLoad();

    }

    @Override
    public List<LogQueryTask> queryTasks(String consumerCode,String ip) {
        return logQueryTaskMapper.queryTasks(consumerCode,ip);
    }


}
