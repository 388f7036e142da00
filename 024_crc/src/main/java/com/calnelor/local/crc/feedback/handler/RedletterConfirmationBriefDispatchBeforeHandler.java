package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.crc.feedback.domain.RedletterConfirmationBrief;

/**
 *  红字确认信息回算前消息处理器
 */
public interface RedletterConfirmationBriefDispatchBeforeHandler extends XDispatchBeforeHandler<RedletterConfirmationBrief> {

}
