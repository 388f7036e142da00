/*
 * Persists message cache records through the MyBatis-Plus baseMapper inherited from ServiceImpl.
 * It inserts records in batches and loads the records that belong to one container id. Both
 * methods pass their arguments to the mapper unchanged.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.apollo.janus.standalone.entity.MessageCacheRecord;
import com.calnelor.apollo.janus.standalone.mapper.MessageCacheRecordMapper;
import com.calnelor.apollo.janus.standalone.service.IMessageCacheRecordService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 *
 *  服务实现类
 * </p>
 *
 */
@Service
public class MessageCacheRecordServiceImpl extends ServiceImpl<MessageCacheRecordMapper, MessageCacheRecord> implements IMessageCacheRecordService {

  @Override
  public void addBatch(List<MessageCacheRecord> list) {
    baseMapper.addBatch(list);
  }

  @Override
  public List<MessageCacheRecord> loadMessage(String containerId) {
    return baseMapper.loadMessage(containerId);
  }
}
