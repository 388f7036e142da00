/*
 * Routes each incoming message by its header requestName to a matching runnable on a GLPService
 * pool. Before routing, it rejects messages that lack a destination or payload, or that match
 * neither groupFlag PLS nor customerNo GLPConfig.USER_ID. Processing happens on the pools, so
 * onMessage returns before the work is done. It returns true on every path, including rejected
 * messages and unknown destinations.
 */
package com.calnelor.apollo.client.listener;

import com.calnelor.apollo.client.GLPConfig;
import com.calnelor.apollo.client.netty.IMessageListener;
import com.calnelor.apollo.client.service.GLPService;
import com.calnelor.apollo.msg.SealedMessage;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监听接收数据
 *
 */
public class ReceiveMsgListener implements IMessageListener {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public boolean onMessage(SealedMessage sealedMessage) {
        String destination = sealedMessage.getHeader().getRequestName();//应用指定分发标记
        Object obj = sealedMessage.getPayload().getObj();//消息体
        String groupFlag = (String) sealedMessage.getHeader().getOthers().get("groupFlag");
        String customerNo = (String) sealedMessage.getHeader().getOthers().get("customerNo");
        //处理逻辑
        if (StringUtils.isEmpty(destination) || Objects.isNull(obj)
                || !("PLS".equals(groupFlag) || GLPConfig.USER_ID.equals(customerNo))) {
            this.logger.error("不符合条件的数据:{}", sealedMessage);
            return true;
        }

        // Labels must match requestName exactly, case included.
        switch (destination) {
            //上传结算单返回结果
            case "salesBillResult":
                // Each case builds a new runnable holding the message and submits it to the pool
                // of the matching name on GLPService.
                GLPService //
                        .salesBillResultPool //
                        .submit(new SalesBillResultThread(sealedMessage));
                break;

            //操作结算单返回结果
            case "salesBillActionResult":
                GLPService //
                        .salesBillActionResultPool //
                        .submit(new SalesBillActionResultThread(sealedMessage));
                break;

            //excel推送
            case "salesBillExcelPush":
                GLPService //
                        .salesBillExcelPushPool //
                        .submit(new SalesBillExcelPushThread(sealedMessage));
                break;

            //发票推送
            case "salesBillInvoicePush":
                GLPService //
                        .salesBillInvoicePushPool //
                        .submit(new SalesBillInvoicePushThread(sealedMessage));
                break;

            //操作结果
            case "SalesBillIOperationAction":
                GLPService //
                        .salesBillOperationActionPool //
                        .submit(new SalesBillOperationActionThread(sealedMessage));
                break;

            //进项发票协同推送
            case "invoicePurchaserPush":
                GLPService //
                        .purchaserInvoicePushPool //
                        .submit(new PurchaserInvoicePushThread(sealedMessage));
                break;

            //发票认证结果返回
            case "invoiceAuthUploadResult":
                GLPService //
                        .invoiceAuthUploadResultPool //
                        .submit(new InvoiceAuthUploadResultThread(sealedMessage));
                break;

            default:
                // Unknown destinations are only logged and still return true below.
                this.logger.error(String.format("无法找到【%s】处理规则，无法进行处理！！！", destination));
                break;
        }

        return true;
    }

}
