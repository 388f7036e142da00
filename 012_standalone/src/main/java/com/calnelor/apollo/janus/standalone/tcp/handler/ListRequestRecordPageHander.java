/*
 * Handles the listRequestRecordPage command. It builds a paged, time-windowed query from the JSON
 * payload and the businessTime header, fetches access records through IAccessRecordService, and
 * replies through JanusUploader keyed by cmdSerialKey. Paging and time parsing follow the same
 * rules as the message-trace handler, but no businessType filter is read. A non-empty page is
 * reshaped into a map of paging totals plus one flat entry per record, while an empty page is sent
 * exactly as the service returned it. Exceptions are logged and answered with a FAILED status map.
 */
package com.calnelor.apollo.janus.standalone.tcp.handler;

import com.calnelor.apollo.janus.standalone.dto.QOwnAccessRecordPageDTO;
import com.calnelor.apollo.janus.standalone.entity.OwnAccessRecord;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdEnum;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdTaskStatusEnum;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.service.IAccessRecordService;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.PageUtils;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.monitor.JanusUploader;
import com.calnelor.janus.framework.cmd.IJanusCmdHandler;
import com.calnelor.janus.framework.cmd.JanusCmdAnnotation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@JanusCmdAnnotation(sourceType = "listRequestRecordPage")
public class ListRequestRecordPageHander implements IJanusCmdHandler {

	private static final Logger log = LoggerFactory.getLogger(ListRequestRecordPageHander.class);
	/**
	 * Runs the access-record page query.
	 */
	@Autowired
	IAccessRecordService accessRecordService;

	/**
	 * Sends every reply, whether success, empty page or failure.
	 */
	@Autowired
	private JanusUploader monitorUploader;

	@Override
	public void doHandler(SealedMessage sealedMessage) {
		// Taken outside the try block so the catch can still address its reply to this command.
		String cmdSerialKey = (String) sealedMessage.getHeader().getOthers().get("cmdSerialKey");
		try {
			String requestBody = (String) sealedMessage.getPayload().getObj();


			Map map = (Map) JacksonUtil.getInstance().fromJson(requestBody, Map.class);
			QOwnAccessRecordPageDTO query = new QOwnAccessRecordPageDTO();
			// A missing page defaults to 1, and values below 1 are raised to 1. Non-numeric text
			// throws and ends in the generic error reply.
			Integer page = map.get("page") == null?1:Integer.valueOf(String.valueOf(map.get("page")));
			if(page < 1) {
				page = 1; //默认第一页
			}
			// A missing size, or one outside 1..50, becomes 10; for example, size 51 gives 10.
			Integer limit = map.get("size") == null?10:Integer.valueOf(String.valueOf(map.get("size")));
			if(limit < 1 || limit > 50) {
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
					// A day value is widened to the whole day by appending " 00:00:00" and "
					// 23:59:59". The parse result is not kept.
					if(businessTime.length() == 10) {
						DateUtils.stringToDate(businessTime, "yyyy-MM-dd");
						String start = businessTime + " 00:00:00";
						String end = businessTime + " 23:59:59";

						query.setStart(start);
						query.setEnd(end);
					}
					else if(businessTime.length() == 13) {
						// An hour value is widened to one hour by appending ":00:00" and ":59:59".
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
					// Wraps every failure from this block, including the length error thrown
					// above, into one 400 message that names both accepted formats.
					throw new BusinessException(400,"业务时间 businessTime 不能为空,格式 yyyy-MM-dd 或者 yyyy-MM-dd HH");
				}
			}


			PageUtils pageUtils = accessRecordService.queryPage(query);
			// The cast is unchecked, so a list of another element type fails only when the loop
			// reads an item, which still happens inside the try.
			List<OwnAccessRecord> list = (List<OwnAccessRecord>) pageUtils.getList();

			// A null or empty list skips the reshaping and returns the service result unchanged.
			if(CollectionUtils.isEmpty(list)) {
				monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey,pageUtils);
				return ;
			}

			// Carries the four paging totals alongside the reshaped data list.
			Map result = new HashMap();
			result.put("totalCount", pageUtils.getTotalCount());
			result.put("pageSize", pageUtils.getPageSize());
			result.put("currPage", pageUtils.getCurrPage());
			result.put("totalPage", pageUtils.getTotalPage());

			List data = new ArrayList();
			for (OwnAccessRecord accessRecord : list) {
				String reqData = accessRecord.getReqData();
				// reqData is parsed as JSON. If that yields null, the method defaults to POST;
				// otherwise it is the map's "method" entry, which is null when the key is absent.
				Map<String,String> requestMap = JacksonUtil.getInstance().fromJson(reqData, Map.class);
				String requestMethod = requestMap == null? "POST":requestMap.get("method");

				Map temp = new HashMap();
				temp.put("recordId", accessRecord.getId());
				temp.put("serialNo", accessRecord.getSerialNo());
				temp.put("requestMethod", requestMethod);
				temp.put("clientProjectId", accessRecord.getClientProjectId());
				temp.put("serverProjectId", accessRecord.getServerProjectId());
				temp.put("action", accessRecord.getAction());
				// The status field is filled from the record's response code.
				temp.put("status", accessRecord.getRepCode());

				String requestTime = accessRecord.getRequestTime();
				// requestTime is parsed and then re-formatted with the same pattern. An exception
				// here aborts the whole page and produces the error reply instead.
				Date date = DateUtils.stringToDate(requestTime, "yyyy-MM-dd HH:mm:ss");

				String requestTimeStr = DateUtils.format(date, "yyyy-MM-dd HH:mm:ss");
				temp.put("requestTime", requestTimeStr);
				temp.put("costTime", accessRecord.getCostTime());
				//add data length
				temp.put("reqDataLen", accessRecord.getReqDataLen());
				temp.put("repDataLen", accessRecord.getRepDataLen());
				temp.put("contentId", accessRecord.getOssKey());
				data.add(temp);
			}
			result.put("data", data);

			// Sends the reshaped map rather than the PageUtils object.
			monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey,result);

		}
		catch (Exception e) {

			// Same failure reply as the message-trace handler: code "0", FAILED, and the business
			// message or generic text.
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
        // Command code that tags every reply from this handler.
        return JanusInternalCmdEnum.listRequestRecordPage.getCode();
    }

}
