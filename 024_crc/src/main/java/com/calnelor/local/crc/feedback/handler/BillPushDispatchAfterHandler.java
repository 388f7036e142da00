package com.calnelor.local.crc.feedback.handler;

/**
 *  单据推送处理结束回调消息处理器
 */
public interface BillPushDispatchAfterHandler extends XDispatchAfterHandler {

}
