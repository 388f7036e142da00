/*
 * Handles a message reporting that a sales bill was voided or deleted, acting only when the
 * header's groupFlag is "PLS". It reads the salesBillIVoidOrDelete object from the JSON payload,
 * sends a short text form of it to a SOAP service, and then updates the stored upload result for
 * that bill number with the raw JSON.
 */
package com.calnelor.apollo.client.listener;

import com.calnelor.apollo.client.GLPConfig;
import com.calnelor.apollo.client.dao.SalesBillUploadResultDao;
import com.calnelor.apollo.client.utils.HttpClientUtil;
import com.calnelor.apollo.client.utils.SpringContextUtil;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 矩阵系统业务单作废或删除结果,调用JDE业务单作废接口
 */
public class SalesBillOperationActionThread implements Runnable {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private SealedMessage sealedMessage = null;

	/**
	 * Fetched by bean name from the Spring context each time an instance is constructed.
	 */
	private SalesBillUploadResultDao salesBillUploadResultDao = (SalesBillUploadResultDao) SpringContextUtil.getBean("salesBillUploadResultDao");

	public SalesBillOperationActionThread(SealedMessage sealedMessage) {
		this.sealedMessage = sealedMessage;
	}


	@Override
	public void run() {
		String groupFlag = (String) sealedMessage.getHeader().getOthers().get("groupFlag");
		//只有该项目才处理该消息
		if ("PLS".equals(groupFlag)) {
			Object object = sealedMessage.getPayload().getObj();
			String json = (String) object;
			logger.info("###业务单作废或删除结果###:" + json);
			Map<String, Map<String, String>> map = JacksonUtil.getInstance().fromJson(json, Map.class);
			// The payload must contain this object. invokeJDE formats it before entering its try
			// block, so an absent object makes run() throw before the update.
			Map<String, String> rsMap = map.get("salesBillIVoidOrDelete");
			//调用JDE业务单作废接口
			invokeJDE(rsMap);
			try {
				// The update is keyed by salesBillNo and runs whatever the SOAP call returned.
				salesBillUploadResultDao.updateSellerBillResult(json, rsMap.get("salesBillNo"));
			} catch (Exception e) {
				logger.error("更新业务单作废记录异常",e);
			}
		}else {
			logger.debug("###业务单作废或删除下发 分组标记不正确###groupFlag:{}",groupFlag);
		}
		
	}

	/**
	 * 调用JDE业务单作废接口
	 * @param rsMap
	 */
	private void invokeJDE(Map<String,String> rsMap) {
		String result = formatConversion(rsMap);
		logger.info("###业务单作废结果转换###:" + result);
		StringBuilder soapBodyXml = new StringBuilder("");
		// The escaped text goes into URLDefinition, and the remaining elements are sent empty or
		// with a fixed "?".
		soapBodyXml.append("<soapenv:Body><orac:GetBillBackElement>").
			append("<java:URLDefinition>").
			append(escapeXml(result)).
			append("</java:URLDefinition>").
			append("<java:Description></java:Description><java:Description02></java:Description02><java:Description03></java:Description03>").
			append("<java:Description04></java:Description04><java:Description05></java:Description05><java:Description10>?</java:Description10>").
			append("</orac:GetBillBackElement></soapenv:Body>");
		try {
			String soapXml = HttpClientUtil.getSoapXml(soapBodyXml.toString(), GLPConfig.JDE_SALESBILLBACK_NAMESPACEID);
			String feedback = HttpClientUtil.sendSoapPost(GLPConfig.JDE_SALESBILLBACK_WSURL, soapXml);
			logger.info("###调用JDE业务单作废接口回执###:" + HttpClientUtil.getJson(feedback));
		}catch(Exception e) {
			logger.error("调用JDE业务单作废接口异常",e);
		}
	}

	/**
	 * Escapes the five XML special characters in the same way as the push handler.
	 */
	private static String escapeXml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 结果格式转换
	 * @param rsMap
	 * @return
	 */
	private String formatConversion(Map<String,String> rsMap) {
		StringBuilder stb = new StringBuilder();
		
		// The leading result code is always "1". For example, a code of "0", bill "SB1" and
		// message "ok" give 1`#0`#SB1`^ok, and any missing entry appears as "null".
		String result = "1";
		
		//处理结果代码`#作废结果代码`#矩阵业务单号`^作废结果信息
		stb.append(result).append("`#").append(rsMap.get("code")).append("`#").append(rsMap.get("salesBillNo")).
		append("`^").append(rsMap.get("message"));
		
		return stb.toString();
	}
}
