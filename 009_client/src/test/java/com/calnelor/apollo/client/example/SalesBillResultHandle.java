package com.calnelor.apollo.client.example;

import com.calnelor.apollo.client.listener.handle.BaseReceiveMsgServiceHandle;
import com.calnelor.apollo.client.listener.handle.XReceiveMsgType;
import com.calnelor.apollo.msg.SealedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 示例宿主的处理类：salesBillResult 消息
 */
@XReceiveMsgType("salesBillResult")
public class SalesBillResultHandle extends BaseReceiveMsgServiceHandle {
    private static final Logger log = LoggerFactory.getLogger(SalesBillResultHandle.class);

    @Override
    public void process(SealedMessage message) {
        log.info("处理 salesBillResult：{}", message.getPayload().getObj());
    }
}
