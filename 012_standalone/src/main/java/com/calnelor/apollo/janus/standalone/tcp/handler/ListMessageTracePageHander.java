/*
 * Handles the listMessageTracePage command. It reads paging values from the JSON payload, and a
 * time window and publish code from the message headers. It then asks IMessageTraceService for one
 * page of traces and sends that page back through JanusUploader, keyed by cmdSerialKey. Exceptions
 * are caught and answered through the same uploader with a FAILED status map, so a failed request
 * still produces a reply.
 */
package com.calnelor.apollo.janus.standalone.tcp.handler;

import com.calnelor.apollo.janus.standalone.dto.QMessagePageDTO;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdEnum;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdTaskStatusEnum;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.service.IMessageTraceService;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.PageUtils;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.monitor.JanusUploader;
import com.calnelor.janus.framework.cmd.IJanusCmdHandler;
import com.calnelor.janus.framework.cmd.JanusCmdAnnotation;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@JanusCmdAnnotation(sourceType = "listMessageTracePage")
public class ListMessageTracePageHander implements IJanusCmdHandler {

	private static final Logger log = LoggerFactory.getLogger(ListMessageTracePageHander.class);

	/**
	 * Runs the page query built from the request.
	 */
	@Autowired
	IMessageTraceService messagTraceeService;
	/**
	 * Sends both the success reply and the failure reply.
	 */
	@Autowired
	private JanusUploader monitorUploader;


	@Override
	public void doHandler(SealedMessage sealedMessage) {

		// Read before the try block so the error reply in the catch can still carry the same
		// serial key.
		String cmdSerialKey = (String) sealedMessage.getHeader().getOthers().get("cmdSerialKey");
		try {
			String requestBody = (String) sealedMessage.getPayload().getObj();

			Map map =JacksonUtil.getInstance().fromJson(requestBody, Map.class);
			QMessagePageDTO query = new QMessagePageDTO();
			// A missing page defaults to 1. A value such as "abc" makes Integer.valueOf throw,
			// which reaches the outer catch and is reported as the generic system error, not as a
			// 400.
			Integer page = map.get("page") == null?1:Integer.valueOf(String.valueOf(map.get("page")));

			if(page < 1) {
				page = 1;
			}
			Integer limit = map.get("size") == null?10:Integer.valueOf(String.valueOf(map.get("size")));
			// Any size outside 1..50 falls back to 10, so size 100 gives 10 and size 0 gives 10.
			if (limit < 1 || limit > 50) {
				limit = 10; //默认取10条
			}

			query.setPage(page);
			query.setLimit(limit);

			String businessTime = (String) sealedMessage.getHeader().getOthers().get("businessTime");
			if(StringUtils.isBlank(businessTime)) {
				throw new BusinessException(400,"业务时间 businessTime 不能为空");
			}
			else {
				try {
					// A 10-character day value is widened to the whole day, from 00:00:00 to
					// 23:59:59. The parsed date is discarded; only an exception from the parse
					// matters here.
					if(businessTime.length() == 10) {
						DateUtils.stringToDate(businessTime, "yyyy-MM-dd");
						String start = businessTime + " 00:00:00";
						String end = businessTime + " 23:59:59";

						query.setStart(start);
						query.setEnd(end);
					}
					else if(businessTime.length() == 13) {
						DateUtils.stringToDate(businessTime, "yyyy-MM-dd HH");
						String start = businessTime + ":00:00";
						String end = businessTime + ":59:59";

						query.setStart(start);
						query.setEnd(end);
					}
					else {
						throw new BusinessException(400,"业务时间 businessTime 不能为空,格式 yyyy-MM-dd 或者 yyyy-MM-dd HH");
					}
				}
				catch (Exception e) {
					throw new BusinessException(400,"业务时间 businessTime 不能为空,格式 yyyy-MM-dd 或者 yyyy-MM-dd HH");
				}
			}


			// The businessType header becomes the publish code filter, and a blank value is
			// rejected with a 400.
			String businessType = (String) sealedMessage.getHeader().getOthers().get("businessType");
			if(StringUtils.isBlank(businessType)) {
				throw new BusinessException(400,"消息查询时requestName不能为空！");
			}
			else {
				query.setPubCode(businessType);
			}

			PageUtils pageUtils = messagTraceeService.queryPage(query);
			monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey,pageUtils);

		} catch (Exception e) {
			// The full stack trace goes to the log. The reply carries code "0", the FAILED status,
			// and either the BusinessException message or a generic text for any other exception.
			log.error(ErrorUtils.getStackMsg(e));
			Map request = new HashMap();
			request.put("code", "0");
			request.put("message", JanusInternalCmdTaskStatusEnum.FAILED.name());
			request.put("result", e instanceof BusinessException ? e.getMessage() : "系统异常");
			monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey, request);
		}
	}

	@Override
	public String getSourceType() {
		// The reply is tagged with this enum code.
		return JanusInternalCmdEnum.listMessageTracePage.getCode();
	}

}
