package com.calnelor.local.crc.feedback.handler;

/**
 *  单据推送处理是否启动消息处理器
 */
public interface BillPushDispatchPermitHandler extends XDispatchPermitHandler {

}
