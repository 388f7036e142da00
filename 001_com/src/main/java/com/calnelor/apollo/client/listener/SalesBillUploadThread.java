/*
 * Uploads one sales bill. The JSON string given to the constructor is parsed into a
 * SalesBillChild, wrapped in a SalesBillParam and sent through MCFactory as a "salesBillUpload"
 * SealedMessage, after which an upload record is inserted. One random UUID serves as the payload's
 * batch number, as the payLoadId header and as the key of the stored record, linking all three.
 */
package com.calnelor.apollo.client.listener;

import com.google.common.collect.Maps;
import com.calnelor.apollo.client.GLPConfig;
import com.calnelor.apollo.client.dao.SalesBillUploadResultDao;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.utils.SpringContextUtil;
import com.calnelor.apollo.core.domain.param.SalesBillParam;
import com.calnelor.apollo.core.domain.param.child.SalesBillChild;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上传业务单
 *
 */
public class SalesBillUploadThread implements Runnable{
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private String param = null;
	/**
	 * Fetched from the Spring context at construction, so the context must already be running when
	 * a SalesBillUploadThread is created.
	 */
	private SalesBillUploadResultDao salesBillUploadResultDao = (SalesBillUploadResultDao) SpringContextUtil.getBean("salesBillUploadResultDao");

	public SalesBillUploadThread(String param) {
		this.param = param;
	}
	
	@Override
	public void run() {
		logger.info("["+SalesBillUploadThread.class.getSimpleName()+"]---->["+"run"+"]", "进入业务单上传队列----->");
		//上传批次号
		String uuid = UUID.randomUUID().toString();
		
		List<SalesBillChild> salesBillChildList = new ArrayList<>();	
		SalesBillChild salesBillChild = (SalesBillChild) JacksonUtil.getInstance().fromJson(param, SalesBillChild.class);
		
		salesBillChild.setExt3(salesBillChild.getExt3());
		// The bill is uploaded with isAutoJoinPool set to "0", and the batch holds only this one
		// bill.
		salesBillChild.setIsAutoJoinPool("0");
		salesBillChildList.add(salesBillChild);
	    SalesBillParam salesBillParam = new SalesBillParam();
	    salesBillParam.setTenantCode("PLS");
	    salesBillParam.setSalesBillUploadBatchNo(uuid);
	    salesBillParam.setSystemOrig("JDE");
	    salesBillParam.setStatus("1");
	    salesBillParam.setSalesBillMains(salesBillChildList);
		String jsonString = JacksonUtil.getInstance().toJson(salesBillParam);
		Map<String, String> others = Maps.newHashMap();
		others.put("payLoadId", uuid);
		others.put( "appKey", GLPConfig.APP_KEY);
		SealedMessage msg = new SealedMessage(
				new SealedMessage.Header(GLPConfig.USER_ID, "salesBillUpload", others),
				new SealedMessage.Payload(jsonString));
		try {
			// A false return or an exception is only logged, and the exception itself is not
			// written to the log.
			boolean isTrue = MCFactory.getInstance().sendMessage(msg);
			logger.info("业务单上传结果"+isTrue);
		} catch (Exception e) {
			logger.error("上传业务单失败！  ");
		}
		//插入业务单上传记录
		try {
			// Runs whether or not the send succeeded, so a record exists even for failed uploads;
			// it stores the raw input JSON under the batch UUID and the bill number.
			salesBillUploadResultDao.insertSellerBillUpload(uuid,salesBillChild.getSalesBillNo(), param);
		} catch (Exception e) {
			logger.error("插入业务单上传记录异常", e);
		}
	}

}
