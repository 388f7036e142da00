/*
 * Extends MyBatis-Plus IService for MessageCacheRecord with batch insert and loadMessage.
 * loadMessage returns a list, so one message id can map to several cached records.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.apollo.janus.standalone.entity.MessageCacheRecord;

import java.util.List;

public interface IMessageCacheRecordService extends IService<MessageCacheRecord> {

    void addBatch(List<MessageCacheRecord> records);

    List<MessageCacheRecord> loadMessage(String messageId);

}
