/*
 * Handles one upload-feedback message for sales bills, processing it only when the header's
 * groupFlag is "PLS". The String payload is parsed as JSON into SalesBillResult, flattened into a
 * delimited string and posted in a SOAP request to GLPConfig.JDE_SALESBILLBACK_WSURL. The raw JSON
 * is then stored against each bill number in the response. The post runs first and its errors are
 * only logged, so the database is updated whether or not the post succeeded.
 */
package com.calnelor.apollo.client.listener;

import com.calnelor.apollo.client.GLPConfig;
import com.calnelor.apollo.client.dao.SalesBillUploadResultDao;
import com.calnelor.apollo.client.utils.HttpClientUtil;
import com.calnelor.apollo.client.utils.SpringContextUtil;
import com.calnelor.apollo.core.domain.salesbill.SalesBillResult;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务单上传反馈结果处理
 *
 */
public class SalesBillResultThread implements Runnable{
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private SealedMessage sealedMessage = null;
	
	/**
	 * Looked up from the Spring context when each instance is constructed, so the context must be
	 * initialized before any SalesBillResultThread is created.
	 */
	private SalesBillUploadResultDao salesBillUploadResultDao = (SalesBillUploadResultDao) SpringContextUtil.getBean("salesBillUploadResultDao");

	public SalesBillResultThread(SealedMessage sealedMessage) {
		this.sealedMessage = sealedMessage;
	}
	
	@Override
	public void run() {
		String groupFlag = (String) sealedMessage.getHeader().getOthers().get("groupFlag");
		if("PLS".equals(groupFlag)){
			Object object = sealedMessage.getPayload().getObj();
			// The payload is expected to be a String of JSON; any other type makes this cast throw
			// ClassCastException, which run does not catch.
			String json = (String) object;
			logger.info("###业务单上传反馈结果###:"+json);
		    SalesBillResult salesBillResult = (SalesBillResult) JacksonUtil.getInstance().fromJson(json, SalesBillResult.class);
		    SalesBillResult.SalesBillResultBean salesBillResultBean =  salesBillResult.getSalesBillResult();
		    //推送JDE
	        invokeJDE(salesBillResultBean);
	        //更新数据库
	        try{ 
	            for (SalesBillResult.SalesBillResultBean.ResponseMsgBean responseMsgBean : salesBillResultBean.getResponseMsg()) {
	            	// The same full JSON is written to each bill's record; the try surrounds the
	            	// whole loop, so one failing update skips the bills after it.
	            	salesBillUploadResultDao.updateSellerBillResult(json, responseMsgBean.getSalesBillNo());
	            }
	        }catch(Exception e){
	            logger.error("更新业务单上传反馈记录异常",e);
	        }
		}else{
			logger.debug("###业务单上传反馈下发 分组标记不正确###groupFlag:{}",groupFlag);
		}
		
	}
	
	
	
	private void invokeJDE(SalesBillResult.SalesBillResultBean salesBillResultBean){
		//Format       result`#status`#salesBillNo`^handleMsg`~... 
		String result = formatConversion(salesBillResultBean);
		logger.info("###业务单上传反馈结果转换###:"+result);
		
		StringBuilder soapBodyXml = new StringBuilder("");
		// The converted string is XML-escaped so characters such as < or & in handle messages
		// cannot break the SOAP body; every Description field is empty except Description10, which
		// is a literal "?".
		soapBodyXml.append("<soapenv:Body><orac:GetBillBackElement>")
		.append("<java:URLDefinition>")
		.append(StringEscapeUtils.escapeXml(result))
		.append("</java:URLDefinition>")
		.append("<java:Description></java:Description><java:Description02></java:Description02><java:Description03></java:Description03>")
		.append("<java:Description04></java:Description04><java:Description05></java:Description05><java:Description10>?</java:Description10>")
		.append("</orac:GetBillBackElement></soapenv:Body>");
		
		try {
			// Errors from building the envelope, sending it or reading the reply are logged and
			// not rethrown.
			String soapXml = HttpClientUtil.getSoapXml(soapBodyXml.toString(), GLPConfig.JDE_SALESBILLBACK_NAMESPACEID);
			String feedback = HttpClientUtil.sendSoapPost(GLPConfig.JDE_SALESBILLBACK_WSURL, soapXml);
			logger.info("###调用JDE业务单上传反馈接口回执###:"+HttpClientUtil.getJson(feedback));
		} catch (Exception e) {
			logger.error("调用JDE业务单上传反馈接口异常",e);
		}
	}

	/**
	 * 转换为JDE回传格式，去掉末尾的分隔符
	 */
	private String formatConversion(SalesBillResult.SalesBillResultBean salesBillResultBean) {
		StringBuilder  stb = new StringBuilder();
		String result = salesBillResultBean.getResult();
		// A result of "-1" is sent as "0"; other values pass through unchanged.
		if("-1".equals(result)){
			result = "0";
		}
		stb.append(result).append("`#").append(salesBillResultBean.getStatus()).append("`#");
		for (SalesBillResult.SalesBillResultBean.ResponseMsgBean responseMsgBean : salesBillResultBean.getResponseMsg()) {
			stb.append(responseMsgBean.getSalesBillNo()).append("`^").append(responseMsgBean.getHandleMsg()).
			append("`~");
		}
		// Drops the last two-character separator. Example: result "1", status "2", bills A ("ok")
		// and B ("no") build "1`#2`#A`^ok`~B`^no`~" and return "1`#2`#A`^ok`~B`^no"; with no bills
		// the trailing "`#" is removed instead, giving "1`#2".
		return stb.substring(0,stb.length()-2);
	}

}
