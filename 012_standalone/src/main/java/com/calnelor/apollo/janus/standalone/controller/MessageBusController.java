package com.calnelor.apollo.janus.standalone.controller;

import com.calnelor.apollo.janus.standalone.entity.Result;
import com.calnelor.apollo.janus.standalone.service.IMessageService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 消息总线：GlobalFilter 放行带 clientFlags 头的 message/pub|sub|ack 请求（或去掉 gateway.common-prefix 后转发）到这里
 */
@RestController
@RequestMapping("/message")
public class MessageBusController {

    @Autowired
    private IMessageService messageService;

    @RequestMapping("/pub")
    public Result pub(HttpServletRequest request) {
        return messageService.pubMessage(request);
    }

    @RequestMapping("/sub")
    public Result sub(HttpServletRequest request) {
        return messageService.subMessage(request);
    }

    @RequestMapping("/ack")
    public Result ack(HttpServletRequest request) {
        return messageService.ackMessage(request);
    }
}
