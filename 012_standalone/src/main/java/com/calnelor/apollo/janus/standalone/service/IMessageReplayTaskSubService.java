/*
 * Adds no methods to MyBatis-Plus IService; MessageReplayTaskSub rows get only its generic calls.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.apollo.janus.standalone.entity.MessageReplayTaskSub;

public interface IMessageReplayTaskSubService extends IService<MessageReplayTaskSub> {


}
