/*
 * Extends MyBatis-Plus IService for MessageOverstockRecord with a batch save. statics and
 * removeBatchData both select records by the same topic and tag pair.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.apollo.janus.standalone.entity.MessageOverstockRecord;

import java.util.List;

public interface IMessageOverstockRecordService extends IService<MessageOverstockRecord> {

    void saveBatchData(List<MessageOverstockRecord> list);

    List<MessageOverstockRecord> statics(final String topic, final String tag);

    void removeBatchData(final String topic, final String tag);


}
