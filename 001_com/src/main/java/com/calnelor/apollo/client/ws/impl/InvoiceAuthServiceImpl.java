/*
 * Accepts an invoice-authentication request as JSON, stamps it with a fixed xcode and the
 * configured user id, and sends it as a SealedMessage through the MCFactory singleton, returning a
 * status string. After the send attempt, whatever its outcome, it records the raw request text
 * through InvoiceAuthResultDao. The two steps sit in separate try blocks, so a failed send is
 * still recorded and a failed insert never changes the returned status.
 */
package com.calnelor.apollo.client.ws.impl;

import com.google.common.collect.Maps;
import com.calnelor.apollo.client.GLPConfig;
import com.calnelor.apollo.client.dao.InvoiceAuthResultDao;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.ws.InvoiceAuthService;
import com.calnelor.apollo.core.domain.param.InvoiceAuthParam;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.Map;

import javax.jws.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@WebService(serviceName = "invoiceAuthService", targetNamespace = "http://ws.client.apollo.calnelor.com/", endpointInterface = "com.calnelor.apollo.client.ws.InvoiceAuthService")
@Component
public class InvoiceAuthServiceImpl implements InvoiceAuthService{

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private InvoiceAuthResultDao invoiceAuthResultDao;

    @Override
    public String invoiceAuthUpload(String param) {
        String rs = "";
        // These keys start empty and are filled only once parsing succeeds, so a request that
        // fails to parse is still recorded, with empty serialNo, invoiceCode and invoiceNo.
        String serialNo = "";
        String invoiceCode = "";
        String invoiceNo = "";
        try {
            InvoiceAuthParam invoiceAuthParam = JacksonUtil.getInstance().fromJson(param, InvoiceAuthParam.class);
            invoiceAuthParam.setXcode("ElAUTH");
            invoiceAuthParam.setCustomerNo(GLPConfig.USER_ID);
            invoiceCode = invoiceAuthParam.getInvoiceCode();
            invoiceNo = invoiceAuthParam.getInvoiceNo();
            serialNo = invoiceAuthParam.getSerialNo();
            // Serialization comes after the two setters so the sent JSON carries xcode and
            // customerNo, not just the caller's fields.
            String jsonString = JacksonUtil.getInstance().toJson(invoiceAuthParam);
            Map<String, String> others = Maps.newHashMap();
            // serialNo doubles as the message's payLoadId header, next to the app key from
            // GLPConfig.
            others.put("payLoadId", serialNo);
            others.put("appKey", GLPConfig.APP_KEY);
            SealedMessage msg = new SealedMessage(new SealedMessage.Header(GLPConfig.USER_ID,
                    "invoiceAuthUpload", others),
                    new SealedMessage.Payload(jsonString));
            boolean sent = MCFactory.getInstance().sendMessage(msg);
            logger.info("发送发票认证请求参数"+jsonString);
            // Status format is "1" or "0", then the `# separator, then a message; "1" only when
            // sendMessage returned true.
            rs = sent ? "1`#发送发票认证请求成功" : "0`#发送发票认证请求失败";
        } catch (Exception e) {
            rs = "0`#发送发票认证请求失败";
            logger.error("发送发票认证请求异常", e);
        }

        try {
            invoiceAuthResultDao.insertInvoiceAuthUpload(serialNo,invoiceCode,invoiceNo,param);
        } catch (Exception e){
            logger.error("插入发票认证请求异常", e);
        }
        return rs;
    }
}
