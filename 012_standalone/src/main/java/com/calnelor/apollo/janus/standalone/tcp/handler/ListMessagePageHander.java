/*
 * Answers the listMessagePage command. Page, size and an optional serialNo come from the JSON
 * payload, while a businessTime window and a businessType come from the header. These fill a
 * QMessagePageDTO, IMessageService returns one page of messages, and the page is uploaded through
 * JanusUploader under the request's cmdSerialKey. Each message is flattened into a map, with
 * customer and type names looked up in ProjectConfigCache. Success uploads code 1 with FINISHED.
 * An exception raised in the try uploads code 0 with FAILED and either the validation message or a
 * generic text.
 */
package com.calnelor.apollo.janus.standalone.tcp.handler;

import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.dto.QMessagePageDTO;
import com.calnelor.apollo.janus.standalone.entity.Message;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdEnum;
import com.calnelor.apollo.janus.standalone.enums.JanusInternalCmdTaskStatusEnum;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.service.IMessageService;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;
import com.calnelor.apollo.janus.standalone.utils.PageUtils;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.config.core.monitor.JanusUploader;
import com.calnelor.janus.framework.cmd.IJanusCmdHandler;
import com.calnelor.janus.framework.cmd.JanusCmdAnnotation;

import java.util.ArrayList;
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
@JanusCmdAnnotation(sourceType = "listMessagePage")
public class ListMessagePageHander implements IJanusCmdHandler {


	private static final Logger log = LoggerFactory.getLogger(ListMessagePageHander.class);
	/**
	 * Runs the paged message query; this handler only builds its QMessagePageDTO and reshapes the
	 * PageUtils it returns.
	 */
	@Autowired
	IMessageService messageService;
	/**
	 * Carries every reply back, keyed by getSourceType() and the request's cmdSerialKey.
	 */
	@Autowired
	private JanusUploader monitorUploader;

	@Override
	public void doHandler(SealedMessage sealedMessage) {
		// Read before the try so both catch blocks can still address their failure reply to the
		// same command.
		String cmdSerialKey = (String) sealedMessage.getHeader().getOthers().get("cmdSerialKey");
		try {
			String requestBody = (String) sealedMessage.getPayload().getObj();
			Map map = JacksonUtil.getInstance().fromJson(requestBody, Map.class);
			QMessagePageDTO query = new QMessagePageDTO();
			// A non-numeric page or size makes Integer.valueOf throw NumberFormatException, which
			// lands in the generic catch and yields the generic failure text rather than a 400.
			Integer page =  map.get("page") == null ? 1 : Integer.valueOf(String.valueOf(map.get("page")));
			if(page < 1) {
				page = 1; //默认第一页
			}
			Integer limit =  map.get("size") == null ? 10 : Integer.valueOf(String.valueOf(map.get("size")));;
			// Sizes outside 1..50 are reset rather than clamped, so a size of 80 becomes 10, not
			// 50.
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
				// The branch is chosen purely by string length; each branch parses the value only
				// to check it, then builds the range by string concatenation.
				try {
					if(businessTime.length() == 10) {
						DateUtils.stringToDate(businessTime, "yyyy-MM-dd");
						// A 10-character day becomes the closed range from 00:00:00 to 23:59:59 of
						// that day.
						String start = businessTime + " 00:00:00";
						String end = businessTime + " 23:59:59";

						query.setStart(start);
						query.setEnd(end);
					}
					else if(businessTime.length() == 13) {
						DateUtils.stringToDate(businessTime, "yyyy-MM-dd HH");
						// A 13-character value covers one hour, so hour HH yields HH:00:00 to
						// HH:59:59.
						String start = businessTime + ":00:00";
						String end = businessTime + ":59:59";

						query.setStart(start);
						query.setEnd(end);
					}
					else if(businessTime.length() == 7) {
						// A 7-character month gets -01 appended so it can be checked with the day
						// pattern; the range ends at 23:59:59 on the day DateUtils.getLastDay
						// returns for that first day.
						String firstday = businessTime + "-01";
						DateUtils.stringToDate(firstday, "yyyy-MM-dd");

						String lastday = DateUtils.getLastDay(firstday, "yyyy-MM-dd");
						String start = firstday + " 00:00:00";
						String end = lastday + " 23:59:59";

						query.setStart(start);
						query.setEnd(end);
					}
					else {
						throw new BusinessException(400,"业务时间 businessTime 不能为空,格式 yyyy-MM-dd 或者 yyyy-MM-dd HH 或者 yyyy-MM");
					}
				}
				catch (Exception e) {
					throw new BusinessException(400,"业务时间 businessTime 不能为空,格式 yyyy-MM-dd 或者 yyyy-MM-dd HH 或者 yyyy-MM");
				}
			}
			String businessType = (String) sealedMessage.getHeader().getOthers().get("businessType");
			// A blank businessType is passed on to the query without a check.
			query.setPubCode(businessType);

			String serialNo =map.get("serialNo") == null ? "" : String.valueOf(map.get("serialNo"));
			query.setSerialNo(serialNo);
			// Without a serial number the query asks for descending order; with one, no order type
			// is set and the page is sorted in memory below.
			if(StringUtils.isBlank(serialNo)) {
				query.setOrderType("desc");//默认倒序
			}
			

			PageUtils pageUtils = messageService.queryPage(query);
			List<Message> list = (List<Message>) pageUtils.getList();

			Map request = new HashMap();
			request.put("code", "1");
			request.put("message", JanusInternalCmdTaskStatusEnum.FINISHED.name());

		    // An empty page sends the raw PageUtils as result instead of the reshaped map built
		    // below.
		    if(CollectionUtils.isEmpty(list)) {
		    	request.put("result", pageUtils);
				monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey,request);
				return;
		    }
			if(StringUtils.isNotBlank(serialNo)) {
				// Sorts only the rows of the current page, newest createdTime first.
				list.sort((l1, l2) -> l2.getCreatedTime().compareTo(l1.getCreatedTime()));
			}

			Map result = new HashMap();
			result.put("totalCount", pageUtils.getTotalCount());
			result.put("pageSize", pageUtils.getPageSize());
			result.put("currPage", pageUtils.getCurrPage());
			result.put("totalPage", pageUtils.getTotalPage());

			List data = new ArrayList();
			for (Message message : list) {
				Map temp = new HashMap();
				String pubProjectCode = message.getPubProjectCode();
				String pubCode = message.getPubCode();
				// A project code with no cache entry gives an empty customer name rather than an
				// error.
				String customerName = ProjectConfigCache.projectCodeCache.get(pubProjectCode) == null?"":ProjectConfigCache.projectCodeCache.get(pubProjectCode).getName();
				// The API cache key joins project code and pubCode with the literal @@TCP@@; a
				// missing entry likewise gives an empty type name.
				String apiKey = pubProjectCode + "@@TCP@@" + pubCode;
				String infoTypeName = ProjectConfigCache.api_Al_cache.get(apiKey) == null?"":ProjectConfigCache.api_Al_cache.get(apiKey).getName();
				temp.put("msgId", message.getId());
				temp.put("infoType", pubCode);
				temp.put("infoTypeName", infoTypeName);
				temp.put("createdTime", message.getCreatedTime());
				temp.put("tenantName", "");
				temp.put("receiptStatus", "1");
				temp.put("customerNo", pubProjectCode);
				temp.put("customerName", customerName);
				temp.put("businessNo", message.getSerialNo());
				temp.put("transNo", message.getTransNo());
				// ext3 carries the same value as transNo.
				temp.put("ext3", message.getTransNo());
				data.add(temp);
			}
			result.put("data", data);

			request.put("result", result);
			monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey,request);

		}
		catch (BusinessException e) {
			Map request = new HashMap();
			request.put("code", "0");
			request.put("message", JanusInternalCmdTaskStatusEnum.FAILED.name());
			request.put("result", e.getMessage());
			monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey,request);
		}
		catch (Exception e) {
			String err = ErrorUtils.getStackMsg(e);
			log.info(err);

			Map request = new HashMap();
			request.put("code", "0");
			request.put("message", JanusInternalCmdTaskStatusEnum.FAILED.name());
			request.put("result", "系统异常");
			monitorUploader.sendJanusCmdResult(getSourceType(), cmdSerialKey,request);
		}
	}


	@Override
	public String getSourceType() {
		return JanusInternalCmdEnum.listMessagePage.getCode();
	}

}
