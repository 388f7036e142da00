/*
 * Checks messages against a shared set of verifiers before they are sent. verify reads the request
 * name, the header's extra map and the payload, and when verification is on it routes
 * settlementUpload and invoiceValidUpload to handlers. Each handler parses the JSON payload and
 * runs the parsed object, its main part and each child row through the verifiers. The verifiers
 * are built lazily on the first call, and a load failure switches verification off for good. Other
 * request names pass through unchecked.
 */
package com.calnelor.apollo.client.base.api.helpers;

import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.core.domain.applybill.ApplyBillParam;
import com.calnelor.apollo.core.domain.param.InvoiceValidParam;
import com.calnelor.apollo.core.domain.param.child.InvoiceValidListChild;
import com.calnelor.apollo.core.domain.settlement.SettlementDetailParam;
import com.calnelor.apollo.core.domain.settlement.SettlementParam;
import com.calnelor.apollo.core.utils.args.Verifiers;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MessageVerifyHelper {

  private static Logger logger = LoggerFactory.getLogger(MessageVerifyHelper.class);
  /**
   * Built once by doVerifier and then used by both handlers. It stays null when verification is
   * off or loading failed.
   */
  private static volatile Verifiers verifiers = null;
  /**
   * Becomes true after the verifiers load and is not reset in this class, so verification
   * continues even if netty.send.verify is switched off later.
   */
  private static AtomicBoolean doVerifier = new AtomicBoolean(false);
  /**
   * Cleared after a load failure so that later calls stop trying to rebuild the verifiers.
   */
  private static volatile boolean noError = true;

  public static void verify(SealedMessage msg) {
    String reqName = msg.getHeader().getRequestName();
    Map<String, String> others = msg.getHeader().getOthers();
    Object obj = msg.getPayload().getObj();
    // Both handlers cast the payload to String, so for these two request names it must be JSON
    // text.
    if (doVerifier()) {
      switch (reqName) {
        case "settlementUpload":
          settlementUpload(others, obj);
          break;
        case "invoiceValidUpload":
          invoiceValidUpload(others, obj);
          break;
        default:
          break;
      }
    }
  }

  private static boolean doVerifier() {
    // Read on every call, with a default of true. A build is tried only while verifiers is null,
    // this switch is on and no earlier load failed.
    boolean verify = ClientConfig.getConfig().getBooleanProperty("netty.send.verify", true);
    // 默認不開啟加載器时,就不加載(解決日志輸出的干擾)
    if (verifiers == null && verify && noError) {
      try {
        verifiers = Verifiers.buildDefaultVerifiers();
        doVerifier.set(true);
      } catch (IOException e) {
        noError = false;
        logger.error("Netty 发送消息校验器加载失败",e);
      }
    }
    return doVerifier.get();
  }

  private static void settlementUpload(Map<String, String> others, Object obj) {
    String sjson = (String) obj;
    // Branch order matters: a non-blank appKey takes precedence over sessionId, and with neither
    // key nothing is checked.
    if (StringUtils.isNotBlank(others.get("appKey"))) { // 申請單
      ApplyBillParam param = JacksonUtil.getInstance().fromJson(sjson, ApplyBillParam.class);
      verifiers.processVerify(param);
      verifiers.processVerify(param.getMain());
    } else if (StringUtils.isNotBlank(others.get("sessionId"))
        && !"1".equals(others.get("isValid"))) { // isValid==1 时不校验
      // An empty isGroup means a single object, and any value means a JSON array. For example,
      // others {sessionId:s, isGroup:1} parses a list and checks each item, its main and its
      // details.
      if (StringUtils.isEmpty(others.get("isGroup"))) { // 單筆
        SettlementParam param = JacksonUtil.getInstance().fromJson(sjson, SettlementParam.class);
        verifiers.processVerify(param);
        verifiers.processVerify(param.getMain());
        for (SettlementDetailParam detail : param.getDetails()) {
          verifiers.processVerify(detail);
        }
      } else { // 批量
        List<SettlementParam> param = JacksonUtil.getInstance().fromJsonToList(sjson, SettlementParam.class);
        for (SettlementParam item : param) {
          verifiers.processVerify(item);
          verifiers.processVerify(item.getMain());
          for (SettlementDetailParam detail : item.getDetails()) {
            verifiers.processVerify(detail);
          }
        }
      }
    }
  }

  private static void invoiceValidUpload(Map<String, String> others, Object obj) {
    String sjson = (String) obj;
    // Header fields are ignored here. The invoice param, its main and every invoice list entry are
    // checked.
    InvoiceValidParam param = JacksonUtil.getInstance().fromJson(sjson, InvoiceValidParam.class);
    verifiers.processVerify(param);
    verifiers.processVerify(param.getMain());
    for (InvoiceValidListChild inv : param.getInvoiceList()) {
      verifiers.processVerify(inv);
    }
  }

}
