package com.calnelor.local.crc.feedback.handler;

/**
 *  红字确认信息回算结果消息处理器
 */
public interface RedletterConfirmationBriefDispatchResultHandler extends XDispatchResultHandler {

}
