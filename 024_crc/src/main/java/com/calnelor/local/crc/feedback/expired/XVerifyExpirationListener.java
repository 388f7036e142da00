/*
 * Converts the expiry of a verification Redis key into a 504 timeout result and passes it to
 * VerifyResultEventListener, as if the verification had answered with a network timeout. Only keys
 * starting with veri_ are handled.
 */
package com.calnelor.local.crc.feedback.expired;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.calnelor.local.base.redis.service.XRedisKeyExpiredService;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.feedback.event.listener.VerifyResultEventListener;

import java.util.HashMap;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationListener;
import org.springframework.data.redis.core.RedisKeyExpiredEvent;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@ConditionalOnProperty(prefix = "local.redis.keyExpired", name = "enabled", havingValue = "true")
public class XVerifyExpirationListener implements ApplicationListener<RedisKeyExpiredEvent> {

    @Autowired
    private XRedisKeyExpiredService xRedisKeyExpiredService;


    @Autowired
    private VerifyResultEventListener verifyResultEventListener;

    @Override
    public void onApplicationEvent(RedisKeyExpiredEvent event) {
        // The key bytes are decoded with the platform default charset.
        String key = new String(event.getSource());
        log.debug("onRedisKeyExpiredEvent::{}", key);
        //依据key前缀判断，验真结果反馈
        if (xRedisKeyExpiredService.startsWith(key, "veri_")) {
            XResult xResult = XResult.of("504", "网络超时，请重试!");
            // The key must split into four parts: veri_C1_N2_ORG yields invoice code C1, number N2
            // and origin code ORG, and limit 4 leaves any later underscores inside the origin
            // code.
            String[] strings = key.split("_", 4);
            // The message text is copied into a message entry, and the invoice fields are nested
            // under result in the same XResult.
            xResult.fluentPut("message", xResult.getMsg())
                    .fluentPut("result", new JSONObject()
                            .fluentPut("invoiceCode", strings[1])
                            .fluentPut("invoiceNo", strings[2])
                            .fluentPut("originCode", strings[3]));

            final HashMap hashMap = Maps.newHashMap();
            // MessageHeaders is immutable, so the header goes into the map first
            hashMap.put("taskId", "");
            final MessageHeaders headers = new MessageHeaders(hashMap);
            //由于未找到redis的超时消息，直接消费重试消息
            verifyResultEventListener.handleVerifyResult(xResult, headers);

        }
    }
}
