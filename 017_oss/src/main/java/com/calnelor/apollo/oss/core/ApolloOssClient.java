package com.calnelor.apollo.oss.core;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.OSSErrorCode;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.ObjectMetadata;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.oss.config.OssConfig;
import com.calnelor.apollo.oss.exception.NoSuchPropException;
import com.calnelor.apollo.oss.exception.OssDisableException;
import com.calnelor.apollo.oss.model.OssStringModel;
import com.calnelor.apollo.oss.utils.MD5Helper;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.apollo.utils.KyroUtil;
import com.calnelor.apollo.utils.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 阿里云OSS读写: endpoint、密钥、bucket 取自 oss.properties (aliyun.oss.*)
 */
public class ApolloOssClient {
    private static Logger LOGGER = LoggerFactory.getLogger(ApolloOssClient.class);

    /** 临时对象 key 前缀, 读取时先按去掉前缀的 key 取 */
    public static String keyPrefix_tmp = "tmp_";

    private static volatile ApolloOssClient apolloOssClient;

    private final OSS ossClient;
    private final String bucketName;

    private ApolloOssClient() {
        String endpoint = OssConfig.getConfig().getProperty("aliyun.oss.endpoint");
        if (StringUtils.isBlank(endpoint)) {
            throw new NoSuchPropException("aliyun.oss.endpoint 未配置");
        }
        ossClient = new OSSClientBuilder().build(endpoint, OssConfig.getConfig().getProperty("aliyun.oss.accessKeyId"),
                OssConfig.getConfig().getProperty("aliyun.oss.accessKeySecret"));
        bucketName = OssConfig.getConfig().getProperty("aliyun.oss.bucketName");
    }

    public static ApolloOssClient getInstance() throws OssDisableException {
        if ("false".equalsIgnoreCase(OssConfig.getConfig().getProperty("aliyun.oss.enable", "false"))) {
            throw new OssDisableException("OSS service is disable by some one,please check the oss.properties");
        }
        if (null == apolloOssClient) {
            synchronized (ApolloOssClient.class) {
                if (null == apolloOssClient) {
                    apolloOssClient = new ApolloOssClient();
                }
            }
        }
        return apolloOssClient;
    }

    public SealedMessage fetchSealedMessage(String key) throws IOException {
        return fetchSealedMessage(key, false);
    }

    /**
     * @param isUnzip 是否还原压缩过的消息体(ZipUtil)
     */
    public SealedMessage fetchSealedMessage(String key, boolean isUnzip) throws IOException {
        String json = fetchObject(key);
        if (StringUtils.isBlank(json)) {
            return null;
        }
        SealedMessage sealedMessage = JacksonUtil.getInstance().fromJson(json, SealedMessage.class);
        return isUnzip ? ZipUtil.decompress(sealedMessage) : sealedMessage;
    }

    /**
     * 对象内容, 对象不存在时返回 null
     */
    public String fetchObject(String key) throws IOException {
        try (OSSObject ossObject = ossClient.getObject(bucketName, key);
             InputStream in = ossObject.getObjectContent()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (OSSException e) {
            if (OSSErrorCode.NO_SUCH_KEY.equals(e.getErrorCode())) {
                return null;
            }
            throw e;
        }
    }

    public String uploadFile(InputStream inputStream, String fileName, String fileType, String key) throws IOException {
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType(fileType);
        metadata.setContentDisposition("attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
        ossClient.putObject(bucketName, key, inputStream, metadata);
        return getUrl(key);
    }

    /**
     * 调用方用完需 close
     */
    public OSSObject getOssObj(String key) {
        return ossClient.getObject(bucketName, key);
    }

    /**
     * 带签名的访问地址, 有效期 aliyun.oss.url.expire 秒(默认3600)
     */
    public String getUrl(String key) {
        Date expiration = new Date(System.currentTimeMillis() + OssConfig.getConfig().getLongProperty("aliyun.oss.url.expire", 3600L) * 1000);
        return ossClient.generatePresignedUrl(bucketName, key, expiration).toString();
    }

    /**
     * 字符串以 kryo 序列化后写入(fetch4oss 反序列化)
     */
    public void doBatchString(List<OssStringModel> items) {
        for (OssStringModel item : items) {
            byte[] bytes = KyroUtil.serializationObject(item.getValue()).getBytes(StandardCharsets.UTF_8);
            ossClient.putObject(bucketName, item.getKey(), new ByteArrayInputStream(bytes));
            LOGGER.info("oss put {} ({} bytes)", item.getKey(), item.getByteLength());
        }
    }

    /**
     * 消息按 msgId 的16位md5为 key 存 json(get4oss 先按该 key 取)
     */
    public void batchPutSealedMessage(List<SealedMessage> items) {
        for (SealedMessage message : items) {
            byte[] bytes = JacksonUtil.getInstance().toJson(message).getBytes(StandardCharsets.UTF_8);
            ossClient.putObject(bucketName, MD5Helper.encrypt16(message.getHeader().getMsgId()), new ByteArrayInputStream(bytes));
        }
    }
}
