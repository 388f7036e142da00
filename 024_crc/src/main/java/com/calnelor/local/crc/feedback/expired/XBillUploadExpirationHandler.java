/*
 * Removes the cached Redis bill-upload keys for a sales bill when its upload result arrives, then
 * hands the result to the inherited BillPushResultEventHandler dispatch. The bean exists only when
 * local.redis.billUpload.keyExpired.enabled is true, the same switch as
 * XBillUploadExpirationListener. A deleted key can no longer expire, so that listener raises no
 * timeout for a bill whose real result has come back.
 */
package com.calnelor.local.crc.feedback.expired;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.config.GlobalConfig;
import com.calnelor.local.base.redis.service.RedisService;
import com.calnelor.local.base.redis.service.XRedisKeyExpiredService;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.domain.SalesBillUploadReturn;
import com.calnelor.local.crc.feedback.event.listener.BillPushResultEventHandler;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(prefix = "local.redis.billUpload.keyExpired", name = "enabled", havingValue = "true")
public class XBillUploadExpirationHandler extends BillPushResultEventHandler {

    private static final Logger log = LoggerFactory.getLogger(XBillUploadExpirationHandler.class);

    @Autowired
    private RedisService redisService;

    @Autowired
    private GlobalConfig globalConfig;
    @Autowired
    private XRedisKeyExpiredService xRedisKeyExpiredService;

    @Override
    public XResult doDispatch(MessageHeaders headers, XResult request, SalesBillUploadReturn salesBillUploadResult){
        final String salesbillNo = salesBillUploadResult.getSalesbillNo();
        // The tenant code sits before the bill number, matching the positions the listener reads
        // back: tenant T1 and bill S9 give billUpload_T1_S9.
        final String key = String.format("billUpload_%s_%s", globalConfig.getTenantCode(), salesbillNo);
        try {
            //详情上传结果查询需要使用,主要为了删除redis过期key的缓存记录,key值的更新，导致查询不到
            final Set<String> rkeys = xRedisKeyExpiredService.keys(key);
            log.debug("del billUpload doDispatch:{}, rkeys:{}", key, JSON.toJSONString(rkeys));
            rkeys.forEach(redisService::del);
        }catch (Exception e){
            // Lookup or delete failures are only logged; the result is still dispatched below.
            log.error("业务单上传反馈监听,依据key:{}, 未找到redis缓存消息", key);
        }
        return super.doDispatch(headers, request, salesBillUploadResult);

    }

}
