package com.calnelor.local.crc.feedback.handler;

/**
 *  单据推送处理结果消息处理器
 */
public interface BillPushDispatchResultHandler extends XDispatchResultHandler {
}
