/*
 * Relays bill-push results to the business system synchronously and returns SsdpService's XResult
 * to the caller. It looks up the upload record by sales bill number, retrying once after a
 * one-second sleep if the record is absent. It builds the routing key from "billPush" plus the
 * record's origin code and updates compare status for JC bills whose process status is not "1". It
 * then forwards the result and marks the record's bill push status as "1".
 */
package com.calnelor.local.land.handler;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.conditions.update.LambdaUpdateChainWrapper;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.StatBillUploadRequestEntity;
import com.calnelor.local.crc.commons.service.StatBillUploadRequestService;
import com.calnelor.local.crc.feedback.domain.SalesBillUploadReturn;
import com.calnelor.local.crc.feedback.handler.BillPushDispatchResultHandler;
import com.calnelor.local.land.enums.CompareStatus;
import com.calnelor.local.land.enums.OriginCode;
import com.calnelor.local.land.service.BizOrderService;
import com.calnelor.local.ssdp.service.SsdpService;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Component
public class LandBillPushDispatchResultHandler implements BillPushDispatchResultHandler {

    private static final Logger log = LoggerFactory.getLogger(LandBillPushDispatchResultHandler.class);

    @Autowired
    private BizOrderService bizOrderService;
    @Autowired
    private SsdpService ssdpService;
    @Autowired
    private StatBillUploadRequestService statBillUploadRequestService;

    @Override
    public XResult execute(XResult xResult, Object result, MessageHeaders messageHeaders) {
        log.info("billPush,result:{}", JSON.toJSONString(result));
        SalesBillUploadReturn salesBillUploadReturn = (SalesBillUploadReturn) result;
        String salesbillNo = salesBillUploadReturn.getSalesbillNo();
        String originCode= "billPush";
        String appCode="";
        StatBillUploadRequestEntity statBillUploadRequestEntity = statBillUploadRequestService.queryBySalesbillNo(salesbillNo);
        // A missing record gets exactly one more lookup after one second; if that is still null,
        // the bare billPush key is used and no compare status is touched.
        if(statBillUploadRequestEntity==null){
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged, and the second lookup still runs.
                log.info("",e);
            }
            statBillUploadRequestEntity=statBillUploadRequestService.queryBySalesbillNo(salesbillNo);
        }
        if(statBillUploadRequestEntity!=null && !StringUtils.isEmpty(statBillUploadRequestEntity.getOriginCode())) {
            originCode = originCode+statBillUploadRequestEntity.getOriginCode();
            appCode = statBillUploadRequestEntity.getOriginCode();
            //集采单据且处理状态不为1时, 更新订单比对状态
            if (OriginCode.JC.getCode().equals(statBillUploadRequestEntity.getOriginCode()) && !"1".equals(salesBillUploadReturn.getProcessStatus())) {
                // Only the _2 variant is applied here, with the return's remark as the message,
                // unlike the auto-invoice handler's two calls.
                bizOrderService.updateCompareStatusBySalesBillNo(salesbillNo, CompareStatus._4, CompareStatus._2, salesBillUploadReturn.getRemark());
            }
        }
        log.info("{}业务单反馈业务系统【{}】，appCode:{}, statBillUploadRequestEntity:{},landBillPush:{}",salesbillNo,originCode,appCode,JSON.toJSONString(statBillUploadRequestEntity),JSON.toJSONString(result));
        XResult r = null;
        // The status update that follows runs after forwarding, whatever the XResult's content,
        // and sets bill push status "1" on every row with this sales bill number; an exception
        // from forwarding skips it.
        r = ssdpService.execute(originCode, result);
        ((LambdaUpdateChainWrapper<StatBillUploadRequestEntity>)((LambdaUpdateChainWrapper<StatBillUploadRequestEntity>)statBillUploadRequestService.lambdaUpdate()
                .set((SFunction<StatBillUploadRequestEntity, ?>) StatBillUploadRequestEntity::getBillPushStatus, "1"))
                .eq((SFunction<StatBillUploadRequestEntity, ?>) StatBillUploadRequestEntity::getSalesbillNo, salesbillNo))
                .update();
        // SsdpService's result is returned unchanged to the dispatcher.
        return r;
    }
}
