/*
 * Entry point for Aliyun OSS: writes are queued and sent later, and reads go straight to
 * ApolloOssClient. The constructor runs once through getInstance. It sizes two bounded queues from
 * oss.properties, one for sealed messages and one for string payloads, and starts BusinessTask and
 * BusinessStringTask on the ApolloOssHelper pool. Those tasks pull work back through take/drainTo
 * and takeToString/drainToString. The queue fields are static but are only set by that
 * constructor, so getInstance must be called before any queue method is used.
 */
package com.calnelor.apollo.oss.core;

import com.aliyun.oss.model.OSSObject;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.oss.config.OssConfig;
import com.calnelor.apollo.oss.exception.OssDisableException;
import com.calnelor.apollo.oss.model.OssStringModel;
import com.calnelor.apollo.oss.utils.MD5Helper;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.KyroUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 阿里云OSS存储对象序列化操作框架实现写入的具体的操作类
 */
public class ApolloOssServe {
    private static Logger LOGGER = LoggerFactory.getLogger(ApolloOssServe.class);

    private static volatile ApolloOssServe apolloOssServe;
    /**
     * Sealed messages waiting for BusinessTask to upload them in batches; capacity comes from
     * oss.send.queue.size, default 2048.
     */
    private static BlockingQueue<SealedMessage> QUEUE;
    /**
     * String payloads waiting for BusinessStringTask; capacity comes from
     * oss.send.queue.string.size, default 512.
     */
    private static BlockingQueue<OssStringModel> QUEUE_STRING;

    private ApolloOssServe() {
        QUEUE = new LinkedBlockingQueue<>(OssConfig.getConfig().getIntProperty("oss.send.queue.size", 2048));
        QUEUE_STRING = new LinkedBlockingQueue<>(OssConfig.getConfig().getIntProperty("oss.send.queue.string.size", 512));

        // Number of consumer tasks started for each queue; the defaults of 4 and 4 ask the pool
        // for 8 threads.
        int cc = OssConfig.getConfig().getIntProperty("oss.send.thread.size", 4);
        int cs = OssConfig.getConfig().getIntProperty("oss.send.thread.string.size", 4);

        for (int i = 0; i < cc; i++) {
            ApolloOssHelper.getInstance().execute(new BusinessTask());
        }

        for (int i = 0; i < cs; i++) {
            ApolloOssHelper.getInstance().execute(new BusinessStringTask());
        }
    }

    public static ApolloOssServe getInstance() {
        if (null == apolloOssServe) {
            synchronized (ApolloOssServe.class) {
                if (null == apolloOssServe) {
                    apolloOssServe = new ApolloOssServe();
                }
            }
        }
        return apolloOssServe;
    }

    /**
     * Moves up to size messages that are already queued into items without waiting; consumers call
     * it right after take to build a batch.
     */
    public void drainTo(List<SealedMessage> items, int size) {
        QUEUE.drainTo(items, size);
    }

    /**
     * Blocks until a message arrives; if interrupted it returns null, which the consumers skip
     * before calling take again.
     */
    public SealedMessage take() {
        try {
            return QUEUE.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    public void drainToString(List<OssStringModel> items, int size) {
        QUEUE_STRING.drainTo(items, size);
    }

    public OssStringModel takeToString() {
        try {
            return QUEUE_STRING.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    /**
     * <pre>
     * 发送消息到oss
     *  消息发送异步
     * </pre>
     */
    public boolean put2oss(SealedMessage message) throws OssDisableException {
        // The default is "false", so if the key is missing, puts are refused. Any other value
        // enables them, for example "yes", while "FALSE" disables them.
        if ("false".equalsIgnoreCase(OssConfig.getConfig().getProperty("aliyun.oss.enable", "false"))) {
            LOGGER.warn("OSS service is disable by some one,please check the oss.properties");
            return false;
        }
        // offer returns false at once when the queue is full; the message is not kept or retried.
        return QUEUE.offer(message);
    }

    /**
     * <pre>
     * 从oss获取对象
     * </pre>
     *
     * @param key 对象key
     */
    public SealedMessage get4oss(String key) throws OssDisableException, IOException {
        if (StringUtils.isBlank(key)) {
            return null;
        }

        // Looks up the MD5Helper.encrypt16 form of the key first and falls back to the raw key
        // when that finds nothing; a blank key returns null without calling the client.
        String md5Key = MD5Helper.encrypt16(key);

        SealedMessage sealedMessage = ApolloOssClient.getInstance().fetchSealedMessage(md5Key);
        if (null == sealedMessage) {
            sealedMessage = ApolloOssClient.getInstance().fetchSealedMessage(key);
        }
        return sealedMessage;
    }

    /**
     * Same two-step lookup as above, passing isUnzip to the client on both attempts.
     */
    public SealedMessage get4oss(String key, boolean isUnzip) throws OssDisableException, IOException {
        if (StringUtils.isBlank(key)) {
            return null;
        }

        String md5Key = MD5Helper.encrypt16(key);

        SealedMessage sealedMessage = ApolloOssClient.getInstance().fetchSealedMessage(md5Key, isUnzip);
        if (null == sealedMessage) {
            sealedMessage = ApolloOssClient.getInstance().fetchSealedMessage(key, isUnzip);
        }
        return sealedMessage;
    }

    /**
     * <pre>
     * 发送消息字符串到oss
     *  消息发送异步
     * </pre>
     *
     * @param key 对象key
     */
    public boolean put2oss(String key, String message) throws OssDisableException {
        if ("false".equalsIgnoreCase(OssConfig.getConfig().getProperty("aliyun.oss.enable", "false"))) {
            LOGGER.warn("OSS service is disable by some one,please check the oss.properties");
            return false;
        }
        // Carries the UTF-8 byte length with the payload; a null, empty or whitespace message
        // keeps 0, and "héllo" gives 6 because é takes two bytes.
        int len = 0;
        if (StringUtils.isNotBlank(message)) {
            try {
                len = message.getBytes("UTF-8").length;
            } catch (Exception e) {
                LOGGER.error(ErrorUtil.getStackMsg(e));
            }
        }
        return QUEUE_STRING.offer(new OssStringModel(key, message, len));
    }

    /**
     * <pre>
     * 从oss实时获取对象(推荐尽量使用接口)
     * </pre>
     *
     * @param key 对象key
     */
    @SuppressWarnings("unchecked")
    public String fetch4oss(String key) throws OssDisableException, IOException {
        // key must not be null. If it starts with ApolloOssClient.keyPrefix_tmp, the key with that
        // text removed (replace removes every occurrence) is tried first, and the full key is
        // tried when that returns blank. Non-blank data is deserialized to a String by KyroUtil,
        // and blank data is returned unchanged.
        String newKey = null;
        String data = null;
        if (key.startsWith(ApolloOssClient.keyPrefix_tmp)) {
            newKey = key.replace(ApolloOssClient.keyPrefix_tmp, "");
        }

        if (StringUtils.isNoneBlank(newKey)) {
            data = ApolloOssClient.getInstance().fetchObject(newKey);
        }

        if (StringUtils.isBlank(data)) {
            data = ApolloOssClient.getInstance().fetchObject(key);
        }
        return StringUtils.isNotBlank(data) ? KyroUtil.deserializationObject(data, String.class) : data;
    }

    /**
     * <pre>
     * 存储文件到oss
     * </pre>
     */

    public String putFile2oss(InputStream inputStream, String fileName, String fileType, String key) throws OssDisableException, IOException {
        // When disabled this returns null rather than false; otherwise the upload runs
        // synchronously on the caller's thread.
        if ("false".equalsIgnoreCase(OssConfig.getConfig().getProperty("aliyun.oss.enable", "false"))) {
            LOGGER.warn("OSS service is disable by some one,please check the oss.properties");
            return null;
        }
        return ApolloOssClient.getInstance().uploadFile(inputStream, fileName, fileType, key);
    }


    /**
     * Unlike the put methods, this does not check aliyun.oss.enable.
     */
    public OSSObject fetch4ossObj(String key) throws OssDisableException {
        return ApolloOssClient.getInstance().getOssObj(key);
    }

    /**
     * <pre>
     * 从oss实时获取URL(推荐尽量使用接口)
     * </pre>
     *
     * @param key 对象key
     */
    public String fetch4ossUrl(String key) throws OssDisableException {
        return ApolloOssClient.getInstance().getUrl(key);
    }
}
