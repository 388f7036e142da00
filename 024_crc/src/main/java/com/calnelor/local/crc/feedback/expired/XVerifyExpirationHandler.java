/*
 * Resolves the origin code for a finished invoice verification before the inherited
 * VerifyResultEventHandler dispatch runs. It looks up the Redis keys recorded for the invoice,
 * takes the origin code from a key's fourth part and deletes those keys. If none are found it
 * reads the stored verification request from the database instead, defaulting to verifyResult. The
 * chosen code is stored on the object returned by statInvVerifyResultAspect.get(). The bean is
 * enabled by local.redis.keyExpired.enabled, the same switch as XVerifyExpirationListener.
 */
package com.calnelor.local.crc.feedback.expired;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.redis.service.RedisService;
import com.calnelor.local.base.redis.service.XRedisKeyExpiredService;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.aspect.StatInvVerifyResultAspect;
import com.calnelor.local.crc.commons.domain.StatInvVerifyRequestEntity;
import com.calnelor.local.crc.commons.service.StatInvVerifyRequestService;
import com.calnelor.local.crc.feedback.domain.InvoiceVerifyMain;
import com.calnelor.local.crc.feedback.domain.InvoiceVerifyResult;
import com.calnelor.local.crc.feedback.event.listener.VerifyResultEventHandler;

import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(prefix = "local.redis.keyExpired", name = "enabled", havingValue = "true")
public class XVerifyExpirationHandler extends VerifyResultEventHandler {

    private static final Logger log = LoggerFactory.getLogger(XVerifyExpirationHandler.class);

    @Autowired
    private RedisService redisService;
    @Autowired
    private XRedisKeyExpiredService xRedisKeyExpiredService;

    @Autowired
    private StatInvVerifyResultAspect statInvVerifyResultAspect;

    @Autowired
    private StatInvVerifyRequestService statInvVerifyRequestService;

    @Override
    public XResult doDispatch(MessageHeaders headers, XResult request, InvoiceVerifyResult invoiceVerifyResult){
        InvoiceVerifyMain invoiceMain = invoiceVerifyResult.getInvoiceMain();
        // The trailing underscore closes off the invoice number: code C1 and number N2 give
        // veri_C1_N2_, the leading part of a stored key such as veri_C1_N2_ORG.
        final String key = String.format("veri_%s_%s_", invoiceMain.getInvoiceCode(), invoiceMain.getInvoiceNo());
        try {
            log.info("DispatchRedisKey:{}",key);
            final Set<String> rkeys = xRedisKeyExpiredService.keys(key);
            //验真结束后，获取redis中的key原值，进而获取originCode
            if (CollectionUtils.isEmpty(rkeys)) {
                //redis中key为空，在从数据库中取值，将返回参给originCode.
                log.info("redis中获取key{}为空，尝试在从数据库中获取验真请求记录", key);
                StatInvVerifyRequestEntity statInvVerifyRequestEntity = statInvVerifyRequestService.queryByCodeAndNo(invoiceVerifyResult.getInvoiceMain().getInvoiceNo(), invoiceVerifyResult.getInvoiceMain().getInvoiceCode());
                log.info("查询验真请求记录：{}", JSON.toJSONString(statInvVerifyRequestEntity));
                String originCode = "verifyResult";
                // A missing record or an empty originCode keeps the default verifyResult.
                if (statInvVerifyRequestEntity != null &&  StringUtils.isNotEmpty(statInvVerifyRequestEntity.getOriginCode())){
                    originCode = statInvVerifyRequestEntity.getOriginCode();
                }
                statInvVerifyResultAspect.get().setOriginCode(originCode);
            }else {
                // The first key is read before deletion; if several match, every one is deleted
                // but only the first one's origin code is used.
                String rkey = rkeys.iterator().next();
                rkeys.forEach(redisService::del);
                // Splitting with limit 4 keeps underscores inside the origin code: veri_C1_N2_A_B
                // yields A_B at index 3.
                String[] strings = rkey.split("_", 4);
                statInvVerifyResultAspect.get().setOriginCode(strings[3]);
            }
            log.info("验真结果下发originCode为：{}", statInvVerifyResultAspect.get().getOriginCode());
        }catch (Exception e){
            log.error("验真结果监听异常", e);
        }

        return super.doDispatch(headers, request, invoiceVerifyResult);
    }
}
