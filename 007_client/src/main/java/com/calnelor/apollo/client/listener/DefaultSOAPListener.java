/*
 * Forwards each received message to the URL in the soap.callback.posturl property. String payloads
 * go as a SOAP post that carries the SOAPAction value from the message header. Other objects go as
 * a plain post of their JacksonUtil JSON text. The return value tells the caller whether the
 * message counts as consumed.
 */
package com.calnelor.apollo.client.listener;

import com.calnelor.apollo.client.netty.IMessageListener;
import com.calnelor.apollo.client.utils.HttpUtil;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSOAPListener implements IMessageListener {
    private static final Logger log = LoggerFactory.getLogger(DefaultSOAPListener.class);
    /**
     * This instance helper is used only for the SOAP call. The non-string branch calls HttpUtil's
     * static doPost instead.
     */
    HttpUtil httpUtil = new HttpUtil();

    @Override
    public boolean onMessage(SealedMessage sealedMessage) {
        /**
         * 如果回调地址不存在则消息不进行处理,直接当作消费过了
         */
        if(StringUtils.isNotBlank(ClientConfig.getConfig().getProperty("soap.callback.posturl"))){
            Object payload = sealedMessage.getPayload().getObj();
            if(!Objects.isNull(payload)){
                String result = null;
                try{
                    if(payload instanceof String){
                        // If the SOAPAction header entry is not a String, the cast throws, and the
                        // catch below returns false.
                        result = httpUtil.postSoap(ClientConfig.getConfig().getProperty("soap.callback.posturl"),(String)sealedMessage.getHeader().getOthers().get("SOAPAction"),(String)payload);
                    }else{
                        result = HttpUtil.doPost(ClientConfig.getConfig().getProperty("soap.callback.posturl"), JacksonUtil.getInstance().toJson(payload));
                    }
                }catch (Exception e){
                    // A failure returns false, so the message is not reported as consumed. The
                    // finally block logs the result either way, and the result is null when the
                    // post failed.
                    log.error(e.getMessage());
                    return false;
                }finally{
                    log.warn("{}消息{}回调结果：{}",sealedMessage.getHeader().getRequestName(),sealedMessage.getHeader().getMsgId(),result);
                }
            }
        }
        return true;
    }
}
