package com.calnelor.local.crc.feedback.handler;

import com.calnelor.local.crc.feedback.domain.SalesBillUploadReturn;

/**
 *  单据推送处理前处理器消息处理器
 */
public interface BillPushDispatchBeforeHandler extends XDispatchBeforeHandler<SalesBillUploadReturn> {
}
