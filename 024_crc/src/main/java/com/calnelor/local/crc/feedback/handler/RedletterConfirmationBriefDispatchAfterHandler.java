package com.calnelor.local.crc.feedback.handler;

/**
 *  红字确认信息回算后消息处理器
 */
public interface RedletterConfirmationBriefDispatchAfterHandler extends XDispatchAfterHandler {

}
