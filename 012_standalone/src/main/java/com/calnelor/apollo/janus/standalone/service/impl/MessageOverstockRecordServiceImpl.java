/*
 * Stores and queries message overstock records through the inherited baseMapper. It saves records
 * in batches, returns statistics for a start–end time window, and removes the records in such a
 * window. The time bounds are passed to the mapper as strings, without parsing or checks here.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.apollo.janus.standalone.entity.MessageOverstockRecord;
import com.calnelor.apollo.janus.standalone.mapper.MessageOverstockRecordMapper;
import com.calnelor.apollo.janus.standalone.service.IMessageOverstockRecordService;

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
public class MessageOverstockRecordServiceImpl extends ServiceImpl<MessageOverstockRecordMapper, MessageOverstockRecord> implements IMessageOverstockRecordService {

  @Override
  public void saveBatchData(List<MessageOverstockRecord> list) {
    baseMapper.addBatch(list);
  }

  @Override
  public List<MessageOverstockRecord> statics(String startTime, String endTime) {
    return baseMapper.statics(startTime,endTime);
  }

  @Override
  public void removeBatchData(String startTime, String endTime) {
    baseMapper.removeBatchData(startTime, endTime);
  }

}
