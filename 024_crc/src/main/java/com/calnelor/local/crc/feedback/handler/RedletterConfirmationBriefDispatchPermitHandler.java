package com.calnelor.local.crc.feedback.handler;

/**
 *  红字确认信息回算是否启动消息处理器
 */
public interface RedletterConfirmationBriefDispatchPermitHandler extends XDispatchPermitHandler {

}
