/*
 * Callback for an asynchronous producer send: it logs the outcome and then empties the batch it
 * was given. On failure it also writes the batch as JSON at warn level, so the lost entries can
 * still be found in the local log.
 */
package com.calnelor.apollo.logger.aliyunlog.helper;

import com.aliyun.openservices.aliyun.log.producer.Result;
import com.aliyun.openservices.aliyun.log.producer.errors.ResultFailedException;
import com.aliyun.openservices.log.common.LogItem;
import com.google.common.util.concurrent.FutureCallback;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.List;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliyunProducerFuture implements FutureCallback<Result> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AliyunProducerFuture.class);

    private List<LogItem> logItems;

    /**
     * The list is kept by reference, not copied, so clearing it here also empties the caller's
     * list.
     */
    public AliyunProducerFuture(List<LogItem> logItems){
        this.logItems = logItems;
    }

    @Override
    public void onSuccess(@Nullable Result result) {
        LOGGER.info("Send logs successfully.----");
        logItems.clear();
    }

    @Override
    public void onFailure(Throwable t) {
        // A ResultFailedException carries the producer Result, which is logged in place of the raw
        // exception.
        if (t instanceof ResultFailedException) {
            Result result = ((ResultFailedException) t).getResult();
            LOGGER.error("Failed to send logs, result={}", result);
        } else {
            LOGGER.error("Failed to send log, e=", t);
        }
        LOGGER.warn(JacksonUtil.getInstance().toJson(logItems));
        logItems.clear();
    }
}
