/*
 * Handles bill-upload feedback registered under billPush. onMessage parses the body as a
 * SalesBillUploadResult, wraps it in a successful XResult and calls handleBillUploadResult through
 * the self reference. If the permit handler allows it, the payload and message headers are turned
 * into a SalesBillUploadReturn. That return goes to BillPushResultEventHandler for the before,
 * result and after chain.
 */
package com.calnelor.local.crc.feedback.event.listener;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.FeedbackMessage;
import com.calnelor.local.crc.feedback.domain.SalesBillUploadResult;
import com.calnelor.local.crc.feedback.domain.SalesBillUploadReturn;
import com.calnelor.local.crc.feedback.event.FeedbackMessageEventListener;
import com.calnelor.local.crc.feedback.handler.BillPushDispatchPermitHandler;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

/**
 * 业务单反馈处理程序
 * </p>
 *
 */
@Component
@FeedbackMessage("billPush")
public class BillPushEventListener implements FeedbackMessageEventListener {

    private static final Logger log = LoggerFactory.getLogger(BillPushEventListener.class);

    @Autowired
    private BillPushEventListener billPushEventListener;

    @Autowired
    private BillPushDispatchPermitHandler dispatchPermitHandler;

    /**
     * That handler bean exists only when local.redis.billUpload.keyExpired.enabled is false. This
     * required field therefore lets the listener be created only under that setting.
     */
    @Autowired
    private BillPushResultEventHandler dispatchResultHandler;


    @Override
    public XResult onMessage(MessageHeaders headers, String body) {
        SalesBillUploadResult salesBillUploadResult = JSON.parseObject(body, SalesBillUploadResult.class);
        // The empty msg means a refused dispatch reports a failure with nothing after the dash.
        return billPushEventListener.handleBillUploadResult(headers, XResult.ok("", salesBillUploadResult));
    }

    public XResult handleBillUploadResult(MessageHeaders headers, XResult request) {
        if (dispatchPermitHandler.execute(request)) {
            return dispatchResultHandler.doDispatch(headers, request, toSalesBillReturn(headers, request.getData()));
        }
        return XResult.fail("业务单反馈不允许下发 - " + request.getMsg());
    }

    /**
     * With no main rows the return object stays empty. Otherwise only the first main row supplies
     * the bill number and remark.
     */
    private SalesBillUploadReturn toSalesBillReturn(MessageHeaders headers, Object obj) {
        SalesBillUploadResult billUploadResult = (SalesBillUploadResult) obj;
        SalesBillUploadReturn salesBillUploadReturn = new SalesBillUploadReturn();
        if (CollectionUtils.isNotEmpty(billUploadResult.getMain())) {
            // String.valueOf turns an absent header into the text "null", so a missing code header
            // sets processStatus to "null". A status header of "0" marks the return invalid with
            // "1".
            String billStatus = String.valueOf(headers.get("status"));
            String code = String.valueOf(headers.get("code"));
            if (StringUtils.equals(billStatus, "0")) {
                salesBillUploadReturn.setIsInvalid("1");
            }

            String salesbillNo = billUploadResult.getMain().get(0).getSalesbillNo();
            String remark = billUploadResult.getMain().get(0).getProcessRemark();

            salesBillUploadReturn.setSalesbillNo(salesbillNo);
            salesBillUploadReturn.setRemark(remark);
            salesBillUploadReturn.setProcessStatus(code);
            // Only items with a non-empty salesbillItemNo become error details, with matching
            // properties copied by name.
            List<SalesBillUploadReturn.ReturnDetail> errorInfo = billUploadResult.getItems().stream()
                    .filter(x -> StringUtils.isNotEmpty(x.getSalesbillItemNo()))
                    .map(o -> {
                        SalesBillUploadReturn.ReturnDetail returnDetail = new SalesBillUploadReturn.ReturnDetail();
                        BeanUtils.copyProperties(o, returnDetail);
                        return returnDetail;
                    }).collect(Collectors.toList());

            salesBillUploadReturn.setErrorInfo(errorInfo);
        }
        return salesBillUploadReturn;
    }

}
