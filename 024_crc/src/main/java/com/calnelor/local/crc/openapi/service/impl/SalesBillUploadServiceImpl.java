/*
 * Uploads sales bills to a remote service through the inherited normalLoginService in two ways:
 * one bill at a time to uriPath, or a batch in one request to asyncUploadUri. Each way normalises
 * the request, builds a JSON body and sends it. It resends up to the configured retry count while
 * the reply message starts with a configured error prefix, sleeping the configured wait time
 * before each resend. For the single-bill path, statistics and a Redis key come from annotations,
 * with getKey supplying the key. The batch path writes one statistics row per bill itself through
 * updateEntity and saveBatch.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.config.GlobalConfig;
import com.calnelor.local.base.redis.expired.XRedisKeyExpired;
import com.calnelor.local.base.retry.XRetryContext;
import com.calnelor.local.base.retry.XRetryTask;
import com.calnelor.local.base.trace.TraceIdUtils;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.aspect.StatBillUploadRequest;
import com.calnelor.local.crc.commons.domain.StatBillUploadRequestEntity;
import com.calnelor.local.crc.commons.service.StatBillUploadRequestService;
import com.calnelor.local.crc.openapi.domain.BusinessUploadConfig;
import com.calnelor.local.crc.openapi.domain.SalesBillAsyncRequest;
import com.calnelor.local.crc.openapi.domain.SalesBillRequest;
import com.calnelor.local.crc.openapi.handler.XRestClientSupport;
import com.calnelor.local.crc.openapi.service.SalesBillUploadService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SalesBillUploadServiceImpl extends XRestClientSupport implements SalesBillUploadService {

    private static final Logger log = LoggerFactory.getLogger(SalesBillUploadServiceImpl.class);

    @Autowired
    private GlobalConfig globalConfig;

    @Autowired
    private BusinessUploadConfig businessUploadConfig;

    @Autowired
    private StatBillUploadRequestService statBillUploadRequestService;

    /**
     * Path for the batch endpoint; the single-bill path is held separately in the inherited
     * uriPath, set by the setter below.
     */
    @Value("${openapi.services.paths.asyncUpload}")
    private String asyncUploadUri;

    /**
     * Stores the single-bill endpoint path in the inherited uriPath field, which billUpload passes
     * to sendRequest.
     */
    @Value("${openapi.services.paths.salesUpload}")
    public void setUriPath(String uriPath) {
        super.uriPath = uriPath;
    }

    /**
     * The statistics annotation reads its fields from the main bill of the first argument. The
     * Redis annotation uses getKey(p0) as its key and takes its persist flag from whether the
     * result is ok. Its timeout defaults to 300 when the property is absent.
     */
    @Override
    @StatBillUploadRequest(originCode = "#{#p0.salesBillMain.originCode}",
            salesbillNo = "#{#p0.salesBillMain.salesbillNo}",
            salesbillType = "#{#p0.salesBillMain.salesbillType}",
            status = "#{#p0.salesBillMain.status}",
            invoiceType = "#{#p0.salesBillMain.invoiceType}",
            sellerTaxNo = "#{#p0.salesBillMain.sellerTaxNo}",
            taxInvoiceSource = "#{#p0.salesBillMain.taxInvoiceSource}"
            )
    @XRedisKeyExpired(persist = "#{#result.isOk()}",
        key = "#{#target.getKey(#p0)}",
        timeout = "${local.redis.billUpload.keyExpired.timeout:300}")
    public XResult billUpload(SalesBillRequest salesBillRequest) {
        //参数校验
        if (salesBillRequest.getSalesBillMain() == null) {
            // This check comes first because every later step dereferences getSalesBillMain.
            return XResult.fail("业务单主信息不能为空");
        }
        // Details are required only when status is exactly "1"; any other status, including null
        // or empty, may come with null or empty details.
        if (StringUtils.equals("1", salesBillRequest.getSalesBillMain().getStatus()) &&
                (salesBillRequest.getSalesBillDetails() == null || salesBillRequest.getSalesBillDetails().size() == 0)) {
            return XResult.fail("业务单明细不能为空");

        }

        log.info("{}业务单上传", salesBillRequest.getSalesBillMain().getSalesbillNo());

        //兼容旧的拼写错误
        if (StringUtils.isBlank(salesBillRequest.getSalesBillMain().getOutterDiscountWithTax())) {
            salesBillRequest.getSalesBillMain().setOutterDiscountWithTax(salesBillRequest.getSalesBillMain().getOuterDiscountWithTax());
        }
        //兼容旧的拼写错误
        if (salesBillRequest.getSalesBillDetails() != null) {
            salesBillRequest.getSalesBillDetails().forEach(item -> {
                if (StringUtils.isBlank(item.getOutterDiscountWithTax())) {
                    item.setOutterDiscountWithTax(item.getOuterDiscountWithTax());
                }
            });
        }

        //兼容处理
        String invoiceType = salesBillRequest.getSalesBillMain().getInvoiceType();
        // Invoice type "qs" is rewritten to "se" and "qc" to "ce", and both force taxInvoiceSource
        // to "qd"; every other type passes through untouched. The caller's request object is
        // changed in place.
        if ("qs".equals(invoiceType) || "qc".equals(invoiceType)) {
            if ("qs".equals(invoiceType)) {
                salesBillRequest.getSalesBillMain().setInvoiceType("se");
            } else {
                salesBillRequest.getSalesBillMain().setInvoiceType("ce");
            }
            salesBillRequest.getSalesBillMain().setTaxInvoiceSource("qd");
        }

        //业务单参数上送
        XResult xResult = normalLoginService.sendRequest(salesBillRequest.getSalesBillMain().getOriginCode(), this.uriPath, bulidUploadBillParams(salesBillRequest));
        boolean isExists = false;
        // errorInfo holds message prefixes that mark a reply as worth resending. A null or empty
        // message never matches, so such a reply is returned without any retry.
        List<String> errorInfo = this.businessUploadConfig.getFailureRetry().getErrorInfo();
        int retryCount = this.businessUploadConfig.getFailureRetry().getRetryCount();
        String msg = xResult.getMsg();
        // Matching is by prefix only: a prefix "timeout" matches "timeout reading" but not "read
        // timeout".
        isExists = errorInfo.stream().anyMatch(item -> StringUtils.isNotEmpty(msg) && msg.startsWith(item));
        if (isExists) {
            // Makes at most retryCount resends, each preceded by waitTime seconds of sleep, and
            // stops as soon as the message matches no prefix. That can be a success or a failure
            // of another kind. With retryCount 0 the first reply is returned as is. The body is
            // rebuilt on each attempt.
            for (int i = 0; i < retryCount; i++) {
                try {
                    TimeUnit.SECONDS.sleep(this.businessUploadConfig.getFailureRetry().getWaitTime());
                } catch (InterruptedException e) {
                    // An interrupt during the wait is only logged, and the resend goes ahead
                    // straight away.
                    log.error("", e);
                }
                log.info("{}上传失败，开始重试第：{}次", salesBillRequest.getSalesBillMain().getSalesbillNo(), i + 1);
                xResult = normalLoginService.sendRequest(salesBillRequest.getSalesBillMain().getOriginCode(), this.uriPath, bulidUploadBillParams(salesBillRequest));
                String errorMsg = xResult.getMsg();
                isExists = errorInfo.stream().anyMatch(item -> StringUtils.isNotEmpty(errorMsg) && errorMsg.startsWith(item));
                if (!isExists) {
                    log.info("{}重试成功", salesBillRequest.getSalesBillMain().getSalesbillNo());
                    break;
                }
            }
            // Whether the retries ran out or stopped early, the last reply received is what the
            // caller gets.
            return xResult;
        }
        return xResult;
    }

    /**
     * Sends every bill in one request, using the request's source as origin code, and retries the
     * same way as billUpload. It then saves one statistics row per bill, and all the rows share
     * the final code and message.
     */
    @Override
    public XResult billUploadAsync(SalesBillAsyncRequest salesBillRequest) {
        // A null or empty bill list is rejected before anything is sent.
        if (CollectionUtils.isEmpty(salesBillRequest.getBizOrderUploadData())) {
            return XResult.fail("业务单主信息不能为空");
        }
        // A single bill with null or empty details fails the whole batch, and nothing is sent.
        Optional<List<SalesBillAsyncRequest.BizOrderUploadData.Details>> detailNull =
                salesBillRequest
                        .getBizOrderUploadData()
                        .stream()
                        .map(SalesBillAsyncRequest.BizOrderUploadData::getDetails)
                        .filter(CollectionUtils::isEmpty)
                        .findAny();
        if (detailNull.isPresent()) {
            return XResult.fail("业务单明细不能为空");
        }
        salesBillRequest.getBizOrderUploadData().forEach(it -> log.info("{}业务单上传", it.getBizOrderNo()));

        //业务单参数上送
        XResult xResult = normalLoginService.sendRequest(salesBillRequest.getSource(),
                this.asyncUploadUri, bulidAsyncUploadBillParams(salesBillRequest));

        boolean isExists;
        List<String> errorInfo = this.businessUploadConfig.getFailureRetry().getErrorInfo();
        int retryCount = this.businessUploadConfig.getFailureRetry().getRetryCount();
        String msg = xResult.getMsg();
        isExists = errorInfo.stream().anyMatch(item -> StringUtils.isNotEmpty(msg) && msg.startsWith(item));
        // Prefix-based retry as in billUpload. Here every bill number is logged on each attempt,
        // and the body is rebuilt from the same request each time.
        if (isExists) {
            for (int i = 0; i < retryCount; i++) {
                try {
                    TimeUnit.SECONDS.sleep(this.businessUploadConfig.getFailureRetry().getWaitTime());
                } catch (InterruptedException e) {
                    log.error("", e);
                }
                salesBillRequest.getBizOrderUploadData().forEach(it -> log.info("{}上传失败，开始重试", it.getBizOrderNo()));
                xResult = normalLoginService.sendRequest(salesBillRequest.getSource(),
                        this.asyncUploadUri, bulidAsyncUploadBillParams(salesBillRequest));
                String errorMsg = xResult.getMsg();
                isExists = errorInfo.stream().anyMatch(item -> StringUtils.isNotEmpty(errorMsg) && errorMsg.startsWith(item));
                if (!isExists) {
                    salesBillRequest.getBizOrderUploadData().forEach(it -> log.info("{}重试成功", it.getBizOrderNo()));
                    break;
                }
            }
        }


        // The stored message starts with the reply message. When the code is not "1" and a result
        // object exists, the failResult JSON is appended after the marker text "failResult".
        StringBuilder sb = new StringBuilder(xResult.getMsg());

        if (!"1".equals(xResult.getCode())) {
            com.alibaba.fastjson.JSONObject result = xResult.getJSONObject("result");
            if (result != null) {
                com.alibaba.fastjson.JSONObject failResult = result.getJSONObject("failResult");
                sb.append("failResult").append(failResult.toJSONString());
            }
        }
        
        // truncate the stored message to at most 200 characters
        sb.setLength(Math.min(sb.length(), 200));
        // Every row gets the same code and truncated message, so a batch failure is recorded
        // against each bill in it.
        String code = xResult.getCode();
        List<StatBillUploadRequestEntity> save = salesBillRequest.getBizOrderUploadData().stream().map(it -> {
            StatBillUploadRequestEntity entity = new StatBillUploadRequestEntity();
            entity.setOriginCode(salesBillRequest.getSource());
            entity.setSalesbillNo(it.getBizOrderNo());
            entity.setSalesbillType(salesBillRequest.getAccountType());
            // Batch rows always carry status "1", whatever the bills contain.
            entity.setStatus("1");
            entity.setInvoiceType(it.getInvoiceType());
            entity.setSellerTaxNo(it.getSellerTaxNo());
            // The source is taken from each bill's invoice type: "qs" or "qc" gives "qd", and
            // anything else, including null, gives "sk". Unlike billUpload, the invoice type
            // itself is stored unchanged.
            if ("qs".equals(it.getInvoiceType()) || "qc".equals(it.getInvoiceType())) {
                entity.setTaxInvoiceSource("qd");
            } else {
                entity.setTaxInvoiceSource("sk");
            }
            entity.setCode(code);
            entity.setMessage(sb.toString());
            return updateEntity(entity);
        }).collect(Collectors.toList());
        // Rows are saved once the upload has finished, whether it succeeded or failed.
        this.statBillUploadRequestService.saveBatch(save);
        return xResult;
    }

    /**
     * Fills in the audit fields: year, month and day as zero-padded strings (day 5 becomes "05",
     * year 24 becomes "0024"), plus a timestamp, a trace id and the retry counter.
     */
    protected StatBillUploadRequestEntity updateEntity(StatBillUploadRequestEntity entity) {
        final LocalDate today = LocalDate.now();
        entity.setDay(String.format("%02d", today.getDayOfMonth()));
        entity.setMonth(String.format("%02d", today.getMonthValue()));
        // Reads the counter of the XRetryTask held by the current retry context. The held value
        // must be an XRetryTask, or the cast fails.
        entity.setRetryCount(((XRetryTask) XRetryContext.current().get()).getCounter().get());
        entity.setTimeStamp(LocalDateTime.now());
        entity.setTraceId(TraceIdUtils.getTraceIdOrNew());
        entity.setYear(String.format("%04d", today.getYear()));
        return entity;
    }

    /**
     * Builds the key named by billUpload's XRedisKeyExpired expression, so it must stay callable
     * on the target. An empty status becomes "1", as in the request body. For tenant "t1", bill
     * "B100" and a null status, the key is "billUpload_t1_B100_1".
     */
    public String getKey(SalesBillRequest salesBillRequest) {
        String key = "billUpload_%s_%s_%s";
        String salesbillNo = salesBillRequest.getSalesBillMain().getSalesbillNo();
        String status = StringUtils.isEmpty(salesBillRequest.getSalesBillMain().getStatus()) ? "1" : salesBillRequest.getSalesBillMain().getStatus();
        log.info("redisKey:{}", String.format(key, globalConfig.getTenantCode(), salesbillNo, status));
        return String.format(key, globalConfig.getTenantCode(), salesbillNo, status);
    }

    private XResult validata(SalesBillRequest salesBillRequest) {
        if (salesBillRequest == null || salesBillRequest.getSalesBillMain() == null || salesBillRequest.getSalesBillDetails() == null) {
            return XResult.fail("参数错误");
        }
        if (StringUtils.isEmpty(salesBillRequest.getSalesBillMain().getSellerTaxNo())) {
            return XResult.fail("销方税号不能为空");
        }
        return XResult.ok();
    }

    /**
     * Wraps the bill object itself in a one-element message list, so changes made to it after the
     * put still appear when the body is serialised. It also adds the business bill type, customer
     * number, system origin, version and a status that defaults to "1". The bill's priceMethod is
     * overwritten from configuration.
     */
    private JSONObject bulidUploadBillParams(SalesBillRequest salesBill) {
        salesBill.getSalesBillMain().setPriceMethod(businessUploadConfig.getPriceMethod());
        String status = StringUtils.isEmpty(salesBill.getSalesBillMain().getStatus()) ? "1" : salesBill.getSalesBillMain().getStatus();
        JSONObject params = new JSONObject();
        params.put("businessBillType", this.businessUploadConfig.getBusinessBillType());
        params.put("customNo", this.globalConfig.getCustomerNo());
        params.put("status", status);
        List<Object> message = new ArrayList<>(1);
        message.add(salesBill);
        params.put("message", message);
        params.put("systemOrig", this.businessUploadConfig.getSystemOrig());
        params.put("versionNo", this.businessUploadConfig.getVersionNo());
        // Configured entries are checked in order against the bill's current type, ignoring case.
        // A matching entry replaces the type with its description, and later entries then compare
        // against that new value.
        if (CollectionUtils.isNotEmpty(this.businessUploadConfig.getBusinessType())) {
            this.businessUploadConfig.getBusinessType().forEach(e -> {
                if (StringUtils.equalsAnyIgnoreCase(e.getSalesbillType(), salesBill.getSalesBillMain().getSalesbillType())) {
                    salesBill.getSalesBillMain().setSalesbillType(e.getSalesbillTypeDesc());
                }
            });
        }
        return params;
    }

    /**
     * Sets accountType on the request itself, so the statistics rows later read that value as
     * salesbillType. Converts the request to JSON by serialising and parsing it, then replaces
     * source in the body only. The request's own source is still used as origin code and in the
     * rows.
     */
    private JSONObject bulidAsyncUploadBillParams(SalesBillAsyncRequest salesBill) {
        salesBill.setAccountType(this.businessUploadConfig.getBusinessBillType());
        JSONObject params = JSONObject.parseObject(JSONObject.toJSONString(salesBill));
        params.put("source", this.businessUploadConfig.getSystemOrig());
        return params;
    }
}
