/*
 * Handles one purchaser invoice push message. For groupFlag PLS, it reads the purchaserInvoiceMain
 * object from the JSON payload. Only for invoice types s and se does it store the code, number and
 * full JSON as a pending purchaser_invoice_results row. Messages with other flags or other invoice
 * types are dropped, and a wrong flag is logged as a warning.
 */
package com.calnelor.apollo.client.listener;

import com.calnelor.apollo.client.dao.PurchaserInvoiceResultDao;
import com.calnelor.apollo.client.utils.SpringContextUtil;
import com.calnelor.apollo.core.domain.purchaserinvoicemain.PurchaserInvoiceMain;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 进项发票协同结果接收Thread
 *
 */
public class PurchaserInvoicePushThread implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private SealedMessage sealedMessage = null;

    /**
     * Fetched from the Spring context only when a row is to be stored.
     */
    private PurchaserInvoiceResultDao purchaserInvoiceResultDao = null;

    public PurchaserInvoicePushThread(SealedMessage sealedMessage) {
        this.sealedMessage = sealedMessage;
    }

    @Override
    public void run() {
        //处理逻辑
        String groupFlag = (String) sealedMessage.getHeader().getOthers().get("groupFlag");
        if ("PLS".equals(groupFlag)) {
            String json = (String) sealedMessage.getPayload().getObj();
            logger.warn("###进项发票协同结果###:" + json);
            JSONObject jsonObject = (JSONObject) JacksonUtil.getInstance().fromJson(json, JSONObject.class);
            JSONObject purchaserInvoiceMainObj = (JSONObject) jsonObject.get("purchaserInvoiceMain");
            // The nested object is serialized back to text so that it can be bound to
            // PurchaserInvoiceMain.
            PurchaserInvoiceMain purchaserInvoiceMain = (PurchaserInvoiceMain) JacksonUtil.getInstance().fromJson(purchaserInvoiceMainObj.toString(), PurchaserInvoiceMain.class);
            //只保留发票类型为 s / se 的数据
            if ("s".equals(purchaserInvoiceMain.getInvoiceType()) || "se".equals(purchaserInvoiceMain.getInvoiceType())) {
                //推送数据落库
                purchaserInvoiceResultDao = (PurchaserInvoiceResultDao) SpringContextUtil.getBean("purchaserInvoiceResultDao");
                // Stores the whole original message JSON, not just the nested object; the row
                // starts with is_push 0.
                purchaserInvoiceResultDao.insertPurchaserInvoiceResult(purchaserInvoiceMain.getInvoiceCode(), purchaserInvoiceMain.getInvoiceNo(), json);
            }
        } else {
            logger.warn("###进项发票协同下发分组标记不正确###groupFlag:{}", groupFlag);
        }
    }
}
