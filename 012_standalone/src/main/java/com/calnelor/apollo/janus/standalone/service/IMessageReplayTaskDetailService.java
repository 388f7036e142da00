/*
 * Adds no methods to MyBatis-Plus IService; MessageReplayTaskDetail rows get only its generic
 * calls.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.apollo.janus.standalone.entity.MessageReplayTaskDetail;

public interface IMessageReplayTaskDetailService extends IService<MessageReplayTaskDetail> {


}
