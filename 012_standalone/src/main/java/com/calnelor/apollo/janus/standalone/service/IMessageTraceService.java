/*
 * Extends MyBatis-Plus IService for MessageTrace with batch insert, listing of every trace for one
 * message id, and paging.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.apollo.janus.standalone.dto.QMessagePageDTO;
import com.calnelor.apollo.janus.standalone.entity.MessageTrace;
import com.calnelor.apollo.janus.standalone.utils.PageUtils;

import java.util.List;

public interface IMessageTraceService extends IService<MessageTrace> {

    void addBatch(List<MessageTrace> records);

    List<MessageTrace> getListByMessageId(String messageId);

    /**
     * Takes QMessagePageDTO, the same filter type as IMessageService.queryPage.
     */
    PageUtils queryPage(QMessagePageDTO dto);
}
