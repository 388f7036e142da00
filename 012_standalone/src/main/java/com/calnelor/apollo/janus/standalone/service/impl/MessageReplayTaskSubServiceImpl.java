package com.calnelor.apollo.janus.standalone.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.apollo.janus.standalone.entity.MessageReplayTaskSub;
import com.calnelor.apollo.janus.standalone.mapper.MessageReplayTaskSubMapper;
import com.calnelor.apollo.janus.standalone.service.IMessageReplayTaskSubService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 重演子任务服务实现类
 * </p>
 *
 */
@Service
public class MessageReplayTaskSubServiceImpl extends ServiceImpl<MessageReplayTaskSubMapper, MessageReplayTaskSub> implements IMessageReplayTaskSubService {

}
