/*
 * Builds a SealedMessage from an incoming request and sends it through the MCFactory TCP client.
 * Connection settings are read from environment properties on each call. The header merges the
 * caller's async properties with a generated payload id, the client codes of two projects and the
 * current time, and the request content becomes the payload. The send result is only logged; it is
 * neither returned nor thrown.
 */
package com.calnelor.apollo.janus.standalone.service.impl;

import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.janus.standalone.dto.ProjectDto;
import com.calnelor.apollo.janus.standalone.entity.RequestMessage;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class MCFactoryUtils {

  private static final Logger log = LoggerFactory.getLogger(MCFactoryUtils.class);

  @Autowired Environment environment;

  public void dispatchCloundMessage(RequestMessage request, Map<String, String> asyncProperties,
                                      String eventType, ProjectDto baseProjectDto, ProjectDto projectDto) throws Exception {
    String userId = environment.getProperty("tcp.client.userId");
    String host = environment.getProperty("tcp.server.ip");
    // String.valueOf turns a missing port property into "null", so Integer.valueOf fails with
    // NumberFormatException.
    Integer port = Integer.valueOf(String.valueOf(environment.getProperty("tcp.server.port")));
    MCFactory mcFactory = MCFactory.getInstance(userId,host,port);
    String businessNo = asyncProperties.get("businessNo");
    // A blank or absent businessNo falls back to the literal "businessNo", and a blank transNo
    // then falls back to the resolved businessNo.
    if (StringUtils.isBlank(businessNo)) {
      businessNo = "businessNo";
    }
    String transNo = asyncProperties.get("transNo");
    if (StringUtils.isBlank(transNo)) {
      transNo = businessNo;
    }

    // Example: businessNo "B1" at millis 1000 gives "B11000", stored below as "payLoadId_B11000".
    String payLoadId = businessNo + System.currentTimeMillis() + "";
    String requestName = eventType;
    Map<String, String> other = new HashMap<>();
    // The caller's properties are copied first, so the keys put afterwards replace any entries
    // with the same name, including businessNo and transNo, which take their resolved values.
    other.putAll(asyncProperties);
    other.put("payLoadId", "payLoadId_"+payLoadId);
    other.put("clientCode", baseProjectDto.getCode());
    other.put("subClientCode", projectDto.getCode());
    String businessTime = DateUtils.format(new Date(),"yyyy-MM-dd HH:mm:ss");
    other.put("businessTime",businessTime);
    other.put("businessNo",businessNo);
    other.put("transNo",transNo);
    SealedMessage.Header header = new SealedMessage.Header(userId,requestName, other);
    String content = request.getContent();
    SealedMessage msg = new SealedMessage(header, new SealedMessage.Payload(content));
    // A false result is only written to the log line below.
    boolean result = mcFactory.sendMessage(msg);
    log.info("dispatchCloundMessage result:{},msg: {}", result, JacksonUtil.getInstance().toJson(msg));
  }
}
