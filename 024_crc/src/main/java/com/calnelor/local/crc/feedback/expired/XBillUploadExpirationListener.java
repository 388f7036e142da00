/*
 * Turns the expiry of a bill-upload Redis key into a failed upload result and feeds it into the
 * normal BillPushEventListener path, so a bill whose real result never arrived is still reported.
 * Every expired key raises the event; only keys starting with billUpload_ are handled and all
 * others are ignored.
 */
package com.calnelor.local.crc.feedback.expired;

import com.google.common.collect.Maps;
import com.calnelor.local.base.redis.service.XRedisKeyExpiredService;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.domain.SalesBillUploadResult;
import com.calnelor.local.crc.feedback.event.listener.BillPushEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationListener;
import org.springframework.data.redis.core.RedisKeyExpiredEvent;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@ConditionalOnProperty(prefix = "local.redis.billUpload.keyExpired", name = "enabled", havingValue = "true")
public class XBillUploadExpirationListener implements ApplicationListener<RedisKeyExpiredEvent> {

    @Autowired
    private XRedisKeyExpiredService xRedisKeyExpiredService;


    @Autowired
    private BillPushEventListener billPushEventListener;

    @Override
    public void onApplicationEvent(RedisKeyExpiredEvent event) {
        // The event source is the raw key bytes, decoded here with the platform default charset.
        String key = new String(event.getSource());
        log.debug("onRedisKeyExpiredEvent::{}", key);
        //依据key前缀判断，业务单上传反馈
        if (xRedisKeyExpiredService.startsWith(key, "billUpload_")) {
            // The key must have at least four underscore-separated parts or indexing throws:
            // billUpload_T1_S9_2 gives bill S9 at index 2 and status 2 at index 3, and a part that
            // itself contains an underscore would shift these positions.
            String salesbillNo = key.split("_")[2];
            String status = key.split("_")[3];
            // The synthetic result carries one main entry holding the bill number and the retry
            // remark, plus an empty item list.
            final SalesBillUploadResult salesBillUploadResult = new SalesBillUploadResult();
            final List<SalesBillUploadResult.UploadReturnMain> mainList = new ArrayList<>();
            final List<SalesBillUploadResult.UploadReturnItem> uploadReturnItemList = new ArrayList<>();
            SalesBillUploadResult.UploadReturnMain uploadReturnMain = new SalesBillUploadResult.UploadReturnMain();
            uploadReturnMain.setSalesbillNo(salesbillNo);
            uploadReturnMain.setProcessRemark("redis超时，请重试!");
            mainList.add(uploadReturnMain);
            salesBillUploadResult.setMain(mainList);
            salesBillUploadResult.setItems(uploadReturnItemList);
            XResult xResult = XResult.of("-1", "redis超时，请重试!", salesBillUploadResult);

            final HashMap hashMap = Maps.newHashMap();
            hashMap.put("code", "0");
            //status
            hashMap.put("status", status);
            // The status taken from the key travels as a header beside code 0, not inside the
            // result body.
            final MessageHeaders headers = new MessageHeaders(hashMap);
            //由于未找到redis的超时消息，直接消费重试消息
            billPushEventListener.handleBillUploadResult(headers, xResult);

        }

    }



}
