package com.calnelor.apollo.client.base.web.starter.example;

import com.calnelor.apollo.client.base.web.starter.netty.listener.IReceiveListener;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 示例宿主的监听器（calnelor.apollo.netty.listener-class）：打印收到的消息
 */
public class PrintListener implements IReceiveListener {
    private static final Logger logger = LoggerFactory.getLogger(PrintListener.class);

    @Override
    public void onReceive(SealedMessage msg) {
        logger.info("收到消息 {}: {}", msg.getHeader().getRequestName(), JacksonUtil.getInstance().toJson(msg.getPayload().getObj()));
    }
}
