/*
 * Extends MyBatis-Plus IService for MessageReplayTask. addReplayTask builds a task from a DTO and
 * returns a String, and excuteTask runs a task by its id.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.apollo.janus.standalone.dto.AddMessageReplayTaskDto;
import com.calnelor.apollo.janus.standalone.entity.MessageReplayTask;

public interface IMessageReplayTaskService extends IService<MessageReplayTask> {


    String addReplayTask(final AddMessageReplayTaskDto dto);

    void excuteTask(String taskId);

    /**
     * Unlike the one-argument overload, this one lets the caller pass the freeze flag explicitly.
     */
    void excuteTask(String taskId, boolean freeze);
}
