package com.calnelor.apollo.janus.standalone.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.apollo.janus.standalone.entity.MessageReplayTaskDetail;
import com.calnelor.apollo.janus.standalone.mapper.MessageReplayTaskDetailMapper;
import com.calnelor.apollo.janus.standalone.service.IMessageReplayTaskDetailService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 重演详情 服务实现类
 * </p>
 *
 */
@Service
public class MessageReplayTaskDetailServiceImpl extends ServiceImpl<MessageReplayTaskDetailMapper, MessageReplayTaskDetail> implements IMessageReplayTaskDetailService {

}
