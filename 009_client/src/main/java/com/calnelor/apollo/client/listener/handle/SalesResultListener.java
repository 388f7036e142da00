/*
 * Connects the netty channel to the handler registry and sends messages the other way. onMessage
 * checks an inbound message and hands it to GlobalReceiveMsgHandle. sendMessage and sendReceipt
 * build outbound messages that carry the configured customer number and send them through
 * MCFactory. A static instance gives non-Spring code access to the bean once Spring has
 * initialised it.
 */
package com.calnelor.apollo.client.listener.handle;

import com.calnelor.apollo.client.netty.IMessageListener;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.pojo.JanusUrl;
import com.calnelor.apollo.client.utils.CommonTools;
import com.calnelor.apollo.client.utils.SealedMessageBuilder;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SalesResultListener implements IMessageListener, InitializingBean {

  private static final Logger log = LoggerFactory.getLogger(SalesResultListener.class);

  /**
   * Declared volatile so that the double-checked locking in getInstance publishes a fully built
   * instance.
   */
  private static volatile SalesResultListener SalesResultListener;

  public static SalesResultListener getInstance() {
    // If Spring has not yet run afterPropertiesSet, this creates a plain instance whose autowired
    // fields stay null.
    if (null == SalesResultListener) {
      synchronized (SalesResultListener.class) {
          if (null == SalesResultListener) {
              SalesResultListener = new SalesResultListener();
          }
      }
    }
    return SalesResultListener;
  }

  @Autowired
  private MCFactory mcFactory;

  @Autowired
  private JanusUrl janusUrl;

  @Override
  public void afterPropertiesSet() {
    // Uses the same class lock as getInstance, so the Spring bean replaces any instance created
    // earlier.
    synchronized (SalesResultListener.class) {
      SalesResultListener = this;
    }
  }

  @Override
  public boolean onMessage(SealedMessage sealedMessage) {
    // Returns false only for missing parts. Once handed to GlobalReceiveMsgHandle it returns true,
    // even if no handler was found.
    if(sealedMessage == null || sealedMessage.getHeader() == null || sealedMessage.getPayload() == null){
      log.warn("receive netty data, but the parameter is empty.  {}", JacksonUtil.getInstance().toJson(sealedMessage));
      return false;
    }
    GlobalReceiveMsgHandle.onReceive(sealedMessage);
    log.info(CommonTools.writeObjectToJson(sealedMessage));
    return true;
  }

  /**
   * The others map goes into the header with the request name, and params is the payload. The
   * method returns false when the send throws or MCFactory reports failure.
   */
  public boolean sendMessage(Map others, String requestName, String params) {
    SealedMessage sealedMessage = new SealedMessage(new SealedMessage.Header(janusUrl.getCustomerNo(), requestName, others), new SealedMessage.Payload(params));
    log.info("开始消息下发处理:{},{}",requestName,params);

    boolean bool = false;
    try {
      bool = mcFactory.sendMessage(sealedMessage);
      log.info("消息下发处理完成:{},{}",requestName,bool);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bool;
  }

  /**
   * flag and result go to SealedMessageBuilder to form a receipt for the given message, which is
   * sent like any other message, with false on failure.
   */
  public boolean sendReceipt(SealedMessage sealedMessage, boolean flag, String result) {
    SealedMessage sealedRecMessage = SealedMessageBuilder.buildReceiptMessage(janusUrl.getCustomerNo(), sealedMessage, flag, result);
    boolean bool = false;
    try {
      bool = mcFactory.sendMessage(sealedRecMessage);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bool;
  }
}
