/*
 * Routes incoming SealedMessages to worker pools by the prefix of their request name, so the
 * caller only hands the work off. onMessage takes the header's request name and keeps the text
 * before the first underscore. It matches that prefix against the QueueName constants and submits
 * a task for the message to the matching static pool in BusinessService. The real processing then
 * runs later on that pool's threads.
 */
package com.calnelor.apollo.client.listener;

import com.calnelor.apollo.client.QueueName;
import com.calnelor.apollo.client.listener.listenerThread.InvoicePurchaserPushThread;
import com.calnelor.apollo.client.listener.listenerThread.SellerInvoiceInstructionResultThread;
import com.calnelor.apollo.client.listener.listenerThread.SellerInvoicePushThread;
import com.calnelor.apollo.client.listener.listenerThread.SettlementResultThread;
import com.calnelor.apollo.client.netty.IMessageListener;
import com.calnelor.apollo.client.service.BusinessService;
import com.calnelor.apollo.msg.SealedMessage;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息处理监听
 *
 */
public class MessageListener implements IMessageListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public boolean onMessage(SealedMessage message) {

        SealedMessage.Header header = message.getHeader();

        String though = header.getRequestName();
        // isBlank accepts null, so a null, empty or whitespace-only name skips dispatch and split
        // is never called on null.
        if (!StringUtils.isBlank(though)) {
            String[] requestsName = though.split("_");
            // For example, "settlementResult_001" gives "settlementResult", and a name with no
            // underscore is used whole. A name that starts with an underscore gives "" and falls
            // through to default.
            String requestName = requestsName[0];
            // A switch on these labels compiles because the QueueName fields are compile-time
            // String constants.
            switch (requestName) {
                /*即兑结果*/
                case QueueName.SETTLEMENT_RESULT:
                    BusinessService.settlementResultPool.submit(new SettlementResultThread(message));
                    break;
                /*集成平台-推送*/
                case QueueName.SELLER_INVOICE_PUSH:
                    BusinessService.sellerInvoicePushPool.submit(new SellerInvoicePushThread(message));
                    break;
                /*集成平台-指令结果*/
                case QueueName.SELLER_INVOICE_INSTRUCTION_RESULT:
                    BusinessService.sellerInvoiceInstructionResultPool.submit(new SellerInvoiceInstructionResultThread(message));
                    break;
                /*购方推送*/
                case QueueName.INVOICE_PURCHASER_PUSH:
                    BusinessService.invoicePurchaserPushPool.submit(new InvoicePurchaserPushThread(message));
                    break;
                // Unknown prefixes are dropped without logging.
                default:
                    break;
            }
        }
        // Returns true in every case (blank, unknown or submitted), and before any task has run,
        // so the result says nothing about the processing outcome.
        return true;
    }
}
