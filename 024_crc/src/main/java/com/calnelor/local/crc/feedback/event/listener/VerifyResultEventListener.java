/*
 * Receives "verifyResultBack" feedback messages carrying an invoice verification outcome and turns
 * each into an InvoiceVerifyResult for dispatch. onMessage parses the body into an XResult and
 * calls handleVerifyResult through the injected bean. After the permit handler allows it, the
 * payload is mapped by toVerifyResult (success or failure shape), handed to the event handler, and
 * then written back asynchronously to the latest matching verify-request row. On a non-compliant
 * success, compliance entries and configured purchaser-exception codes are merged into a hint text
 * on the invoice main record.
 */
package com.calnelor.local.crc.feedback.event.listener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.collect.Sets;
import com.calnelor.local.base.config.GlobalConfig;
import com.calnelor.local.base.core.XAsyncService;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.aspect.StatInvAmount;
import com.calnelor.local.crc.commons.aspect.StatInvIdentity;
import com.calnelor.local.crc.commons.aspect.StatInvVerifyResult;
import com.calnelor.local.crc.commons.domain.StatInvAbstractEntity;
import com.calnelor.local.crc.commons.domain.StatInvVerifyRequestEntity;
import com.calnelor.local.crc.commons.service.StatInvVerifyRequestService;
import com.calnelor.local.crc.feedback.FeedbackMessage;
import com.calnelor.local.crc.feedback.domain.InvoiceVerifyDetail;
import com.calnelor.local.crc.feedback.domain.InvoiceVerifyMain;
import com.calnelor.local.crc.feedback.domain.InvoiceVerifyResult;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventListener;
import com.calnelor.local.crc.feedback.handler.VerifyResultDispatchPermitHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Component
@FeedbackMessage("verifyResultBack")
@ConfigurationProperties("local.feedback.verify-result.compliance")
public class VerifyResultEventListener implements FeedbackMessageEventListener {

	private static final Logger log = LoggerFactory.getLogger(VerifyResultEventListener.class);

	/**
	 * Bound from configuration under the class's properties prefix through the setter; maps
	 * purchaser exception codes to display text. While it is empty, no code is translated, so the
	 * bracketed purchaser detail is never produced.
	 */
	private Map<String, String> purchaserExceptionMappings = new HashMap<>();

	@Autowired
	private GlobalConfig globalConfig;

	/**
	 * Self-reference to this bean so that onMessage reaches handleVerifyResult through the Spring
	 * proxy; a plain this-call would bypass any proxy advice bound to its annotation.
	 */
	@Autowired
	private VerifyResultEventListener verifyResultEventListener;

	@Autowired
	private VerifyResultDispatchPermitHandler dispatchPermitHandler;

	@Autowired
	private StatInvVerifyRequestService statInvVerifyRequestService;

	@Autowired
	private XAsyncService xAsyncService;

	@Autowired
	private VerifyResultEventHandler verifyResultEventHandler;

	@Override
	public XResult onMessage(MessageHeaders headers, String body) {
		// The whole body must parse as an XResult; its data is read later as a JSONObject.
		return verifyResultEventListener.handleVerifyResult(JSON.parseObject(body, XResult.class), headers);
	}

	/**
	 * The annotation's expressions read fields from the first argument's "result" entry, so the
	 * request map is expected to carry one.
	 */
	@StatInvVerifyResult(
			purchaserTaxNo = "#{#p0[result][purchaserTaxNo]}",
			sellerTaxNo = "#{#p0[result][sellerTaxNo]}",
			complianceStatus = "#{#p0[result][complianceStatus]}",
			complianceContent = "#{#p0[result][complianceContent]}",
			amount = @StatInvAmount(
					amountWithoutTax = "#{#p0[result][amountWithoutTax]}",
					amountWithTax = "#{#p0[result][amountWithTax]}",
					taxAmount = "#{#p0[result][taxAmount]}"),
			identify = @StatInvIdentity(
					invoiceCode = "#{#p0[result][invoiceCode]}",
					invoiceNo = "#{#p0[result][invoiceNo]}",
					invoiceStatus = "#{#p0[result][status]}",
					invoiceType = "#{#p0[result][invoiceType]}"),
			originCode = "#{#p0[result][originCode]}"
	)
	public XResult handleVerifyResult(XResult request, MessageHeaders headers) {
		// When dispatch is refused, nothing is mapped or written back, and a failure XResult
		// carrying the request's own message is returned.
		if (dispatchPermitHandler.execute(request)) {
			// Mapping runs before the try, so if it throws, neither dispatch nor write-back
			// happens.
			InvoiceVerifyResult invoiceVerifyResult = toVerifyResult(headers, request);
			try {
				return verifyResultEventHandler.doDispatch(headers, request, invoiceVerifyResult);
			} finally {
				// Inside finally, so the write-back is queued whether doDispatch returns or
				// throws; it runs apart from the caller's thread and result.
				xAsyncService.runAsync(this::feedbackVerifyResult, invoiceVerifyResult);
			}
		}
		return XResult.fail("验真结果不允许下发 - " + request.getMsg());
	}

	/**
	 * Looks up the newest request row for the same invoice number and code and records the result
	 * code, invoice status and message on it by id. If no row matches, nothing is written.
	 */
	private void feedbackVerifyResult(InvoiceVerifyResult invoiceVerifyResult) {
		LambdaQueryWrapper<StatInvVerifyRequestEntity> queryWrapper = Wrappers.<StatInvVerifyRequestEntity>lambdaQuery();
		queryWrapper.eq(StatInvAbstractEntity::getInvoiceNo, invoiceVerifyResult.getInvoiceMain().getInvoiceNo());
		queryWrapper.eq(StatInvAbstractEntity::getInvoiceCode, invoiceVerifyResult.getInvoiceMain().getInvoiceCode());
		queryWrapper.orderByDesc(StatInvAbstractEntity::getTimeStamp);
		// Appended verbatim to the SQL, so with the descending timestamp order only the newest row
		// is fetched.
		queryWrapper.last("limit 0,1");
		List<StatInvVerifyRequestEntity> invVerifyRequestEntityList = statInvVerifyRequestService.list(queryWrapper);
		if (invVerifyRequestEntityList != null && invVerifyRequestEntityList.size() > 0) {
			StatInvVerifyRequestEntity invVerifyRequestEntity = invVerifyRequestEntityList.get(0);
			LambdaUpdateWrapper<StatInvVerifyRequestEntity> updateWrapper = new LambdaUpdateWrapper<StatInvVerifyRequestEntity>();
			updateWrapper.set(StatInvVerifyRequestEntity::getVerifyResultCode, invoiceVerifyResult.getCode());
			updateWrapper.set(StatInvVerifyRequestEntity::getVerifyResultStatus, invoiceVerifyResult.getInvoiceMain().getStatus());
			updateWrapper.set(StatInvVerifyRequestEntity::getVerifyResultMessage, invoiceVerifyResult.getMessage());
			updateWrapper.eq(StatInvAbstractEntity::getId, invVerifyRequestEntity.getId());
			statInvVerifyRequestService.update(updateWrapper);
		}
	}

	private InvoiceVerifyResult toVerifyResult(MessageHeaders headers, XResult xResult) {
		return xResult.isOk()
				? verifySuccess(headers, xResult)
				: verifyFailed(headers, xResult);
	}

	/**
	 * The data must be a JSONObject holding at least invoiceCode and invoiceNo; no other invoice
	 * fields or details are filled on this path.
	 */
	private InvoiceVerifyResult verifyFailed(MessageHeaders headers, XResult xResult) {
		JSONObject resultJson = (JSONObject) xResult.getData();
		InvoiceVerifyResult invoiceVerifyResult = new InvoiceVerifyResult();
		// String.valueOf turns a missing header into the text "null" rather than a null field.
		invoiceVerifyResult.setTaskId(String.valueOf(headers.get("taskId")));
		// XResult is read as a map here; a missing or non-numeric "code" becomes -1.
		invoiceVerifyResult.setCode(MapUtils.getIntValue(xResult, "code", -1));
		invoiceVerifyResult.setMessage(xResult.getMsg());
		invoiceVerifyResult.setTenantCode(globalConfig.getTenantCode());
		InvoiceVerifyMain invoiceMain = new InvoiceVerifyMain();
		invoiceMain.setInvoiceCode(resultJson.getString("invoiceCode"));
		invoiceMain.setInvoiceNo(resultJson.getString("invoiceNo"));
		invoiceVerifyResult.setInvoiceMain(invoiceMain);
		return invoiceVerifyResult;
	}

	/**
	 * Builds the success shape: code is fixed at 1, the main record comes from
	 * newInvoiceMainVerify, and each entry of "details" becomes one InvoiceVerifyDetail.
	 */
	private InvoiceVerifyResult verifySuccess(MessageHeaders headers, XResult xResult) {
		JSONObject invoiceMap = (JSONObject) xResult.getData();
		InvoiceVerifyResult invoiceVerifyResult = new InvoiceVerifyResult();
		invoiceVerifyResult.setCode(1);
		invoiceVerifyResult.setTaskId(String.valueOf(headers.get("taskId")));
		invoiceVerifyResult.setMessage("发票验真成功");
		invoiceVerifyResult.setTenantCode(globalConfig.getTenantCode());
		invoiceVerifyResult.setInvoiceMain(newInvoiceMainVerify(invoiceMap));
		JSONArray xforceInvoiceDetails = invoiceMap.getJSONArray("details");
		List<InvoiceVerifyDetail> invoiceDetails = new ArrayList<>();
		try {
			// If "details" is absent, size() throws inside the try; the error is logged and an
			// empty list is set. A failure partway keeps the details built so far.
			for (int i = 0; i < xforceInvoiceDetails.size(); i++) {
				JSONObject detailsMap = xforceInvoiceDetails.getJSONObject(i);
				InvoiceVerifyDetail invoiceDetailBean = new InvoiceVerifyDetail();
				BigDecimal unitPrice = detailsMap.getBigDecimal("unitPrice");
				invoiceDetailBean.setUnitPrice(unitPrice);
				BigDecimal amountWithoutTax = detailsMap.getBigDecimal("amountWithoutTax");
				invoiceDetailBean.setAmountWithoutTax(amountWithoutTax);
				BigDecimal amountWithTax = detailsMap.getBigDecimal("amountWithTax");
				invoiceDetailBean.setAmountWithTax(amountWithTax);
				BigDecimal quantity = detailsMap.getBigDecimal("quantity");
				invoiceDetailBean.setQuantity(quantity);
				String taxRate = detailsMap.getString("taxRate");
				BigDecimal taxAmount = detailsMap.getBigDecimal("taxAmount");
				invoiceDetailBean.setTaxAmount(taxAmount);
				invoiceDetailBean.setTaxRate(taxRate);
				String itemSpec = detailsMap.getString("itemSpec");
				invoiceDetailBean.setItemSpec(itemSpec);
				String goodsTaxNo = detailsMap.getString("goodsTaxNo");
				invoiceDetailBean.setGoodsTaxNo(goodsTaxNo);
				String quantityUnit = detailsMap.getString("quantityUnit");
				invoiceDetailBean.setQuantityUnit(quantityUnit);
				String cargoName = detailsMap.getString("cargoName");
				invoiceDetailBean.setCargoName(cargoName);
				String taxRateType = detailsMap.getString("taxRateType");
				invoiceDetailBean.setTaxRateType(taxRateType);
				// Plate, vehicle type and toll dates are read from the top-level invoice map, so
				// every detail line gets the same values.
				invoiceDetailBean.setLicensePlateNum(MapUtils.getString(invoiceMap, "plateNumber"));
				invoiceDetailBean.setType(MapUtils.getString(invoiceMap, "vehicleType"));
				invoiceDetailBean.setCurrentDateStart(MapUtils.getString(invoiceMap, "tollStartDate"));
				invoiceDetailBean.setCurrentDateEnd(MapUtils.getString(invoiceMap, "tollEndDate"));
				invoiceDetails.add(invoiceDetailBean);
			}
		} catch (Exception e) {
			log.error("BeanUtils.populate.verify.detail failure", e);
		}
		invoiceVerifyResult.setInvoiceDetails(invoiceDetails);
		return invoiceVerifyResult;
	}

	/**
	 * Builds the hint from the "compliances" array, skipping repeated content texts. For example,
	 * entries [A, 购方公司信息不一致, A] with purchaser text "x,z" give "A; 购方公司信息不一致[x,z]". With no
	 * compliances it returns before setting hint, blackCompany or sensitiveWord.
	 */
	private void handleComplianceContent(JSONObject invoiceMap, InvoiceVerifyMain invoiceMain) {
		JSONArray aCompliances = invoiceMap.getJSONArray("compliances");

		if (aCompliances == null || aCompliances.isEmpty()) {
			return;
		}

		String purchaserExceptionContent = null;
		Set<String> contentSets = Sets.newHashSet();
		StringJoiner contentJoiner = new StringJoiner("; ");
		StringJoiner sensitiveWordJoiner = new StringJoiner(", ");
		List<JSONObject> compliances = aCompliances.toJavaList(JSONObject.class);
		String complianceContent = StringUtils.trimToEmpty(invoiceMap.getString("complianceContent"));
		log.debug("验真结果不合规内容：{}", complianceContent);
		// A plain substring test on the complianceContent text; only when it contains "3," is the
		// purchaser exception text computed.
		if (complianceContent.contains("3,")) {
			purchaserExceptionContent = handlePurchaserExceptionContent(invoiceMap);
		}

		for (JSONObject compliance : compliances) {
			String content = compliance.getString("content");
			if (contentSets.contains(content)) {
				continue;
			}
			// The purchaser mismatch entry gets the translated exception text in brackets when
			// there is any, otherwise it is added bare.
			if ("购方公司信息不一致".equals(content)) {
				if (StringUtils.isNotBlank(purchaserExceptionContent)) {
					contentJoiner.add(content + "[" + purchaserExceptionContent + "]");
				} else {
					contentJoiner.add(content);
				}
			} else if (content.contains("含有敏感词")) {
				sensitiveWordJoiner.add(content);
				contentJoiner.add(content);
			}else {
				contentJoiner.add(content);
			}
			// The content is recorded after it is added, so later duplicates are skipped by the
			// check above.
			contentSets.add(content);
		}
		if (complianceContent.contains("1,")) {
			// The seller name comes from the earlier toJavaObject mapping, so it is already set
			// here.
			invoiceMain.setBlackCompany(invoiceMain.getSellerName());
		}

		if (complianceContent.contains("2,")) {
			invoiceMain.setSensitiveWord(sensitiveWordJoiner.toString());
		}
		// Any custom remark is appended last, after all compliance entries.
		if (StringUtils.isNotBlank(invoiceMain.getCustomRemark())) {
			contentJoiner.add(invoiceMain.getCustomRemark());
		}

		invoiceMain.setHint(contentJoiner.toString());
	}

	/**
	 * Splits the comma-separated codes, keeps those that are configured keys, and joins their
	 * mapped texts with commas. For example, "A,,B,C" with mappings {A→x, C→z} yields "x,z"; an
	 * empty field yields "".
	 */
	private String handlePurchaserExceptionContent(JSONObject invoiceMap) {
		StringJoiner contentJoiner = new StringJoiner(",");
		String purCompanyExceptionContent = StringUtils.trimToEmpty(invoiceMap.getString("purCompanyExceptionContent"));
		log.debug("验真结果购方异常内容：{}", purCompanyExceptionContent);
		Stream.of(purCompanyExceptionContent.split(","))
				.filter(this::containsPurchaserException)
				.map(purchaserExceptionMappings::get)
				.forEach(contentJoiner::add);
		return contentJoiner.toString();
	}

	/**
	 * Blank pieces from empty or trailing commas are filtered out here before the map lookup.
	 */
	private boolean containsPurchaserException(String key) {
		return StringUtils.isNotBlank(key) && purchaserExceptionMappings.containsKey(key);
	}

	/**
	 * Maps the invoice JSON onto InvoiceVerifyMain, runs compliance handling when needed, then
	 * copies fields whose JSON names differ from the bean's properties.
	 */
	private InvoiceVerifyMain newInvoiceMainVerify(JSONObject invoiceMap) {

		InvoiceVerifyMain invoiceMain = invoiceMap.toJavaObject(InvoiceVerifyMain.class);
		// A null or any status other than "1" triggers compliance handling; it runs before the
		// renamed fields are copied but only needs sellerName and customRemark from the bean
		// mapping.
		if (!"1".equals(invoiceMain.getComplianceStatus())) {
			handleComplianceContent(invoiceMap, invoiceMain);
		}
		invoiceMain.setPurchaserBankInfo(MapUtils.getString(invoiceMap, "purchaserBankNameAccount"));
		invoiceMain.setSellerBankInfo(MapUtils.getString(invoiceMap, "sellerBankNameAccount"));
		invoiceMain.setCertificationNo(MapUtils.getString(invoiceMap, "certNo"));
		invoiceMain.setCommodityInspectionNo(MapUtils.getString(invoiceMap, "inspectionNo"));
		invoiceMain.setVehicleNo(MapUtils.getString(invoiceMap, "vin"));
		invoiceMain.setOrgCode(MapUtils.getString(invoiceMap, "organizationCode"));

		JSONArray attachImages = invoiceMap.getJSONArray("attachImages");

		// File type "1" becomes the PDF URL, "2" the OFD URL and "3" the XML URL; the URLs stay
		// unset when attachImages is absent or empty.
		if (CollectionUtils.isNotEmpty(attachImages)) {
			// fileType -> imageUrl, the last entry wins on duplicate types
			Map<String, String> map = attachImages.stream().collect(Collectors.toMap(
					x -> ((JSONObject) x).getString("fileType"),
					v -> ((JSONObject) v).getString("imageUrl"),
					(n1, n2) -> n2));

			invoiceMain.setPdfDownloadUrl(map.get("1"));
			invoiceMain.setOfdDownloadUrl(map.get("2"));
			invoiceMain.setXmlDownloadUrl(map.get("3"));
		}

		return invoiceMain;
	}

	/**
	 * Replaces the whole default map instead of merging into it.
	 */
	public void setPurchaserExceptionMappings(final Map<String, String> purchaserExceptionMappings) {
		this.purchaserExceptionMappings = purchaserExceptionMappings;
	}

	public Map<String, String> getPurchaserExceptionMappings() {
		return purchaserExceptionMappings;
	}
}
