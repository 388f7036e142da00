/*
 * Processes one settlement feedback message and forwards it over RabbitMQ. It acts only when the
 * header's groupFlag equals ZKH.GROUPFLAG. It parses the JSON payload, saves a result log row with
 * sendStatus "0", and adds the request number to the result. For status "1" it also maps item ids.
 * It then publishes the wrapped result to the settlement result exchange. Afterwards it updates
 * the same log object with the sent JSON and sendStatus "1", or with "-1" if any exception occurs.
 */
package com.calnelor.apollo.client.listener.listenerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.ZKH;
import com.calnelor.apollo.client.sender.RabbitMqService;
import com.calnelor.apollo.client.service.InvoiceInvalidLoggerService;
import com.calnelor.apollo.client.service.SettlementResultLoggerService;
import com.calnelor.apollo.client.service.SettlementUploadLoggerService;
import com.calnelor.apollo.components.zkh.bean.SettlementResultLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.bean.SettlementUploadLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.util.SpringUtil;
import com.calnelor.apollo.components.zkh.util.Tools;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The three services and the RabbitMQ sender are looked up by Spring bean name as field
 * initializers, so every instance resolves them when it is constructed.
 */
public class SettlementResultThread implements Runnable {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private SealedMessage sealedMessage = null;
	private InvoiceInvalidLoggerService invoiceInvalidLoggerService = (InvoiceInvalidLoggerService) SpringUtil.getBean("invoiceInvalidLoggerService");
	
	private SettlementResultLoggerService settlementResultLoggerService = (SettlementResultLoggerService) SpringUtil.getBean("settlementResultLoggerService");
	
	private SettlementUploadLoggerService settlementUploadLoggerService = (SettlementUploadLoggerService) SpringUtil.getBean("settlementUploadLoggerService");
	
	public SettlementResultThread(SealedMessage sealedMessage) {
		this.sealedMessage = sealedMessage;
	}
	
	private RabbitMqService rabbitMQService = (RabbitMqService) SpringUtil.getBean("rabbitMQService");


	@Override
	public void run() {
		// The cast happens outside the try block, so a non-String groupFlag throws
		// ClassCastException before any logging to the database.
		String groupFlag = (String)sealedMessage.getHeader().getOthers().get("groupFlag");
		if(ZKH.GROUPFLAG.equals(groupFlag)) {
			Object object = sealedMessage.getPayload().getObj();
			SettlementResultLoggerWithBLOBs settlementResultLogger = new SettlementResultLoggerWithBLOBs();
			
			try {
				//object类型为String
				String message = (String)object;
				logger.info("【***************结算单反馈***************】"+message);

				JSONObject jsonObject = JSON.parseObject(message);
				JSONObject jsonObject2 = null;
				// Both a wrapped shape {"settlementResult":{...}} and a flat shape are accepted.
				// jsonObject2 always holds the fields that are read and edited below.
				if(jsonObject.containsKey("settlementResult")) { //返回消息结构字段多一层
					jsonObject2 = JSON.parseObject(jsonObject.get("settlementResult").toString());
				}else {
					jsonObject2 = jsonObject;
				}
				String settlementNo = jsonObject2.getString("settlementNo");
				String result = jsonObject2.getString("result");
				String status = jsonObject2.getString("status");
				String resultMsg = jsonObject2.getString("resultMsg");

				// ext2 is set only for result "1" and is otherwise left unset.
				if("1".equals(result)) {
					settlementResultLogger.setExt2(result);
				}
				
				//日志入库
				settlementResultLogger.setSettlementNo(settlementNo);
				settlementResultLogger.setMessage(message);
				settlementResultLogger.setStatus(status);
				settlementResultLogger.setCreateTime(Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
				// The row starts at sendStatus "0". The early return for an already existing
				// settlement number leaves it at "0", because the later update never runs.
				settlementResultLogger.setSendStatus("0");
				settlementResultLoggerService.save(settlementResultLogger);
				String ext1 = "";
				String requestNo = "";
				if("1".equals(status)) {
					if(resultMsg.indexOf("已经存在结算单号") != -1) {
						logger.info("【***************已经存在结算单号过滤不下发SAP***************】"+settlementNo);
						return;
					}
					//查找结算单明细号
					Map m1 = new HashMap();
					m1.put("settlementNo", settlementNo);
					// Only the first matching upload row is used. With no rows, requestNo and ext1
					// stay empty strings. A null request_no or ext1 column throws on toString and
					// is handled by the catch block.
					List<Map> list = settlementUploadLoggerService.selectByParam2(m1);
					if(list != null && list.size() >0) {
						Map m2 = list.get(0);
						requestNo = m2.get("request_no").toString();
						ext1 = m2.get("ext1").toString();
					}
					jsonObject2.put("invoiceNo", "");
					jsonObject2.put("invoiceCode", "");
					jsonObject2.put("requestNo", requestNo);
					// ext1 is read as a JSON array of objects with settlementItemId and zkhItemId,
					// which builds a map from settlement item id to zkhItemId.
					if(resultMsg.indexOf("00020.检验不通过([05001]:明细金额信息校验失败。结算单明细号为") != -1) {
			    		//结算单明细号替换成zkhItemId
			    		JSONArray jsonArray = JSON.parseArray(ext1);
			    		String settlementItemId = "";
			        	String zkhItemId = "";
			    		Map<String, String> tokens = new HashMap<>();
			        	for( int i=0; i<jsonArray.size(); i++) {
			        		JSONObject json = jsonArray.getJSONObject(i);  // 遍历 jsonarray 数组，把每一个对象转成 json 对象
			        		settlementItemId = json.getString("settlementItemId"); 
			        		zkhItemId = json.getString("zkhItemId");
			        		tokens.put(settlementItemId, zkhItemId);
			        	}
			        	StringBuffer sb = new StringBuffer();
			        	// Worked example with tokens {A1→Z9}: "[05001]:…为[A1]" becomes
			        	// "${05001}:…为${A1}". Only ${A1} matches the pattern and is replaced by
			        	// Z9. ${05001} is then turned back into "[05001]". Any other "}" in the
			        	// message also ends up as "]".
			        	resultMsg = resultMsg.replace("[", "${");
			        	resultMsg = resultMsg.replace("]", "}");
			        	// The pattern is an alternation of the map keys, so it matches only whole
			        	// ${id} tokens whose id appears in ext1.
			        	String patternString = "\\$\\{(" + StringUtils.join(tokens.keySet(), "|") + ")\\}";
			
			            Pattern pattern = Pattern.compile(patternString);
			            Matcher matcher = pattern.matcher(resultMsg);
			
			            while (matcher.find()) {
			                // zkhItemId is passed as a Matcher replacement string, so any "$" or
			                // "\" inside it is interpreted by appendReplacement.
			                matcher.appendReplacement(sb, tokens.get(matcher.group(1)));
			            }
			            matcher.appendTail(sb);
			            
			            String resultMsgReplace = sb.toString();
			            resultMsgReplace = resultMsgReplace.replace("${", "[");
			            resultMsgReplace = resultMsgReplace.replace("}", "]");
			            jsonObject2.put("resultMsg", resultMsgReplace);
			    	}
					jsonObject.put("settlementResult", jsonObject2);
					//推送结算结果
		    		rabbitMQService.doSend(ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SETTLEMENT_RESULT_ROUTING_KEY, JSON.toJSONString(jsonObject));
				}
				
				
				// For status "0" with the "no settlement in matching state" message, the upload
				// log is updated via updateYJKP and the feedback is rewritten as a success. Here
				// the request number comes from the invoice invalid log instead.
				if("0".equals(status)) {
					if(resultMsg.indexOf("未匹配到对应状态的结算单信息") != -1) {
						SettlementUploadLoggerWithBLOBs settlementUploadLogger = new SettlementUploadLoggerWithBLOBs();
						settlementUploadLogger.setSettlementNo(settlementNo);
						settlementUploadLoggerService.updateYJKP(settlementUploadLogger);
						jsonObject2.put("resultMsg", "00000.处理成功.");
						jsonObject2.put("result", "1");
					}
					//查找业务请求单号
					Map m1 = new HashMap();
					m1.put("settlementNo", settlementNo);
					List<Map> list = invoiceInvalidLoggerService.selectSettlementNo(m1);
					if(list != null && list.size() >0) {
						Map m2 = list.get(0);
						requestNo = m2.get("request_no").toString();
					}
					jsonObject2.put("invoiceNo", "");
					jsonObject2.put("invoiceCode", "");
					jsonObject2.put("requestNo", requestNo);
					jsonObject.put("settlementResult", jsonObject2);
					//推送结算结果
		    		rabbitMQService.doSend(ZKH.SETTLEMENT_RESULT_EXCHANGE, ZKH.SETTLEMENT_RESULT_ROUTING_KEY, JSON.toJSONString(jsonObject));
				}
				
				// A status other than "0" or "1" publishes nothing but still reaches this point
				// and is recorded with sendStatus "1".
				logger.info("【***************结算单反馈抛送SAP***************】"+  JSON.toJSONString(jsonObject));
				//日志入库
				settlementResultLogger.setZkhMessage(JSON.toJSONString(jsonObject));
				settlementResultLogger.setSendStatus("1");
				// The update is aimed at the id this object already holds, so it targets the same
				// object that was saved above.
				settlementResultLogger.setId(settlementResultLogger.getId());
				settlementResultLogger.setExt1(ext1);
				settlementResultLogger.setRequestNo(requestNo);
				settlementResultLoggerService.update(settlementResultLogger);
			}catch(Exception e) {
				logger.error(ErrorUtil.getStackMsg(e));
				//日志入库
				settlementResultLogger.setSendStatus("-1");
				settlementResultLogger.setId(settlementResultLogger.getId());
				settlementResultLoggerService.update(settlementResultLogger);
			}
		}else {
			// Messages from another group are logged at debug level only, and nothing is stored or
			// sent.
			logger.debug("###结算单反馈 分组标记不正确###groupFlag:{}", groupFlag);
		}
		
	}

}
