/*
 * Extends MyBatis-Plus IService for Message with batch insert, a paged query and content lookup.
 * It also declares pub, sub and ack calls that read a raw servlet request, plus a handler for
 * framework sealed-message events.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.apollo.janus.standalone.dto.QMessagePageDTO;
import com.calnelor.apollo.janus.standalone.entity.Message;
import com.calnelor.apollo.janus.standalone.entity.Result;
import com.calnelor.apollo.janus.standalone.utils.PageUtils;
import com.calnelor.janus.framework.event.SealedMessageEvent;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface IMessageService extends IService<Message> {

    void addBatch(List<Message> list);

    PageUtils queryPage(QMessagePageDTO dto);

    Message queryMessageContent(String messageId);

    /**
     * pubMessage reads a servlet request, while doPubMessage takes a string map, so publishing can
     * also be invoked without an HTTP request.
     */
    Result pubMessage(HttpServletRequest request);

    Result subMessage(HttpServletRequest request);

    Result ackMessage(HttpServletRequest request);

    /**
     * Returns void, unlike the request-driven calls here that answer with a Result.
     */
    void handleCloundMessage(SealedMessageEvent sealedMessageEvent);

    Result doPubMessage(Map<String, String> params);
}
