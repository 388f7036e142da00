/*
 * Extends MyBatis-Plus IService for MessageNeedPush with a single-row lookup by message id and
 * deletion of a given row.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.apollo.janus.standalone.entity.MessageNeedPush;

public interface IMessageNeedPushService extends IService<MessageNeedPush> {

    MessageNeedPush selectOneMesage(String messageId);

    void deleteOneMesage(MessageNeedPush message);
}
