package com.calnelor.apollo.logger;

import com.calnelor.apollo.logger.aliyunlog.helper.LogQueryParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志经 BusinessLogTask 发到阿里云日志服务，再用 findLogger 按关键字查回
 * (工作目录 src/test/sls：其 aliyunlog.properties 指向本机替身 stubs/aliyun-log，见 README)
 */
public class SlsExample {

    private static final Logger log = LoggerFactory.getLogger(SlsExample.class);

    public static void main(String[] args) throws Exception {
        int from = (int) (System.currentTimeMillis() / 1000);
        ApolloLoggerFactory.getFactory().loggerInfo(log, "发票推送 {}", "{\"businessNo\":\"B100\",\"msgId\":\"m-1\"}");
        ApolloLoggerFactory.getFactory().loggerWarn(log, "重试第{}次 {\"businessNo\":\"B100\"}", 2);
        ApolloLoggerFactory.getFactory().loggerInfo(log, "心跳 {\"businessNo\":\"B200\"}");
        // producer 默认攒 2 秒再发
        Thread.sleep(3000);

        LogQueryParam param = LogQueryParam.CREATED().logStore("gateway_ops").from(from - 1).to(from + 10).query("B100").build();
        for (String line : ApolloLoggerFactory.getFactory().findLogger(param)) {
            System.out.println("found: " + line);
        }
        System.exit(0);
    }
}
