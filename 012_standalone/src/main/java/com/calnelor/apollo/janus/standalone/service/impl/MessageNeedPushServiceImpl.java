/*
 * Reads and deletes pending push messages stored in tables that are split by client project id,
 * and starts the background push task. Selecting and deleting both derive the table name through
 * HashTableNameUtils with the same "t_message_need_push_" prefix. This keeps a message read by
 * selectOneMesage deletable by deleteOneMesage. startTask passes the configured overstock limit to
 * a new PushMessageTask and hands it to StandaloneTaskUtils.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.apollo.janus.standalone.entity.MessageNeedPush;
import com.calnelor.apollo.janus.standalone.mapper.MessageNeedPushMapper;
import com.calnelor.apollo.janus.standalone.service.IMessageNeedPushService;
import com.calnelor.apollo.janus.standalone.service.IMessageOverstockStaticsService;
import com.calnelor.apollo.janus.standalone.task.PushMessageTask;
import com.calnelor.apollo.janus.standalone.task.StandaloneTaskUtils;
import com.calnelor.apollo.janus.standalone.utils.HashTableNameUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * <p>
 * -缓存推送表 服务实现类
 * </p>
 *
 */
@Service
public class MessageNeedPushServiceImpl extends ServiceImpl<MessageNeedPushMapper, MessageNeedPush> implements IMessageNeedPushService {

    private static final Logger log = LoggerFactory.getLogger(MessageNeedPushServiceImpl.class);

  @Autowired
  IMessageOverstockStaticsService messageOverstockStaticsService;

  @Autowired
  private ConsistJobLockServiceImpl jobLockService;

  /**
   * Falls back to 20000 when message-cache.overstock-limit-size is not set.
   */
  @Value("${message-cache.overstock-limit-size:20000}")
  private Integer overstockLimitSize;

  @Override
  public MessageNeedPush selectOneMesage(String clientProjectId) {
    // The client project id picks the table, and it is also passed as a query argument.
    String tableName = HashTableNameUtils.getTableName("t_message_need_push_",clientProjectId);
    MessageNeedPush messageNeedPush = baseMapper.selectOneMesage(tableName,clientProjectId);
    return messageNeedPush;
  }

  @Override
  public void deleteOneMesage(MessageNeedPush messageNeedPush) {
    // The table comes from the entity's own clientProjectId, so the entity must carry the same id
    // it was selected with, or the delete targets another table.
    String clientProjectId = messageNeedPush.getClientProjectId();
    String tableName = HashTableNameUtils.getTableName("t_message_need_push_",clientProjectId);
    String id = messageNeedPush.getId();
    baseMapper.deleteOneMesage(tableName,id);
  }

  public void startTask() {
    StandaloneTaskUtils.execute(new PushMessageTask(overstockLimitSize));
  }

}
