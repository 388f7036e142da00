/*
 * Buffers acknowledgements in a shared static queue holding at most 5000 and sends them in batches
 * grouped by source; only MESSAGE_BUS acks reach the MBClient, and others are dropped. init must
 * run first: it stores the client and starts one thread that blocks for an ack, drains up to 16
 * more and sends them. sendACK enqueues and, past 50 waiting, also sends up to 16 on the caller's
 * thread, so batches leave from both threads.
 */
package com.calnelor.apollo.janus.standalone.sdk.message;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.janus.standalone.sdk.beans.AckBaseDTO;
import com.calnelor.apollo.janus.standalone.sdk.enums.MessageSourceEnum;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.MBClient;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.request.AckRequest;
import com.calnelor.apollo.janus.standalone.sdk.message.messageBus.response.AckResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;

/**
 * 消息回执处理.
 */
@Slf4j
public class MessageReceiptHandler {

    /**
     * 用户回执队列.
     */
    private static BlockingQueue<AckBaseDTO> RECEIPTQUEUE = new ArrayBlockingQueue<AckBaseDTO>(5000);

    private static MBClient mbClient;

    /**
     * Returns false when the queue is full, because offer does not block; the ack is then lost.
     */
    public static boolean sendACK(AckBaseDTO ackbody) {
        boolean result = RECEIPTQUEUE.offer(ackbody);

        // Example: with 51 queued, the caller drains 16 and sends them, leaving 35 for the
        // background thread.
        if (RECEIPTQUEUE.size() > 50) {
            List<AckBaseDTO> acks = new ArrayList<>(16);
            RECEIPTQUEUE.drainTo(acks, 16);
            if (CollectionUtils.isNotEmpty(acks)) {
                ackBatch(acks);
            }
        }
        return result;
    }

    public static boolean sendACK(String receiptHandle) {
        return sendACK(new AckBaseDTO<>(MessageSourceEnum.MESSAGE_BUS, receiptHandle));
    }

    private static void ackBatch(List<AckBaseDTO> acks) {
        if (CollectionUtils.isEmpty(acks)) {
            return;
        }

        Map<MessageSourceEnum, List<AckBaseDTO>> ackMap = acks.stream().collect(Collectors.groupingBy(AckBaseDTO::getSource));
        ackMap.keySet().forEach(s -> {
            try {
                switch (s) {
                    case MESSAGE_BUS:
                        // Each MESSAGE_BUS body is cast to String; any other body type throws
                        // ClassCastException, caught below, and the whole group goes unsent.
                        List<String> receiptList = ackMap.get(s).stream().map(t -> (String) t.getAckBody()).collect(Collectors.toList());
                        AckRequest ackRequest = new AckRequest(receiptList);
                        AckResponse ack = mbClient.ack(ackRequest);
                        if (!ack.getSuccess()) {
                            log.warn("{}消息回执反馈:[{}]", s.getName(), JSONObject.toJSONString(ack));
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                // Logged without the stack trace and not rethrown, so these acks are never
                // retried.
                log.error("发送回执给到{}异常", s.getName());
            }
        });
    }

    public static void init(MBClient client) {
        mbClient = client;
        new Thread(() -> {
            while (true) {
                try {
                    AckBaseDTO receHandles = RECEIPTQUEUE.take();
                    List<AckBaseDTO> acks = new ArrayList<>(16);
                    RECEIPTQUEUE.drainTo(acks, 16);
                    acks.add(receHandles);
                    ackBatch(acks);
                    // The list holds at most 17 (16 drained plus the taken one), so a full batch
                    // of 17 skips the one-second pause and loops at once while a backlog remains.
                    if (acks.size() <= 16) {
                        TimeUnit.SECONDS.sleep(1);
                    }
                } catch (Throwable ex) {
                    log.warn("auto send ack error:{}", ex.getMessage());
                }
            }
        }, "MessageBus-ACK").start();
    }

    public static void setMbClient(MBClient mbClient) {
        MessageReceiptHandler.mbClient = mbClient;
    }
}
