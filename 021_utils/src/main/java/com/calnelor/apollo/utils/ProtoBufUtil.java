/*
 * Serializes objects to bytes and back with Protostuff runtime schemas. Each schema is looked up
 * by fully qualified class name in a shared static Guava LoadingCache, which builds it on first
 * use. The singleton instance holds no state of its own, so toBytes and fromBytes depend only on
 * that cache and the class name the caller passes.
 */
package com.calnelor.apollo.utils;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.runtime.RuntimeSchema;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description ProtoBuf序列化和反序列化工具类
 * 对象必须使用空构造器
 * 序列化和反序列化对象的相关类需要放在同一个工程中，不能区分
 */

public class ProtoBufUtil {

    private static Logger logger = LoggerFactory.getLogger(ProtoBufUtil.class);

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ProtoBufUtil protoBufUtil = null;

    /**
     * token有效时间
     */
    public final static long TOKEN_VALID_TIME = 10;

    /**
     * 缓存对象
     */
    private static LoadingCache<String, RuntimeSchema> cache =
            CacheBuilder.newBuilder()
                    .refreshAfterWrite(3, TimeUnit.HOURS)
                    .expireAfterAccess(TOKEN_VALID_TIME, TimeUnit.MINUTES)
                    .maximumSize(1000)
                    .build(new CacheLoader<String, RuntimeSchema>() {
                        // Loads the class by name and builds its schema. Entries drop after 10
                        // minutes without access, refresh 3 hours after being written, and are
                        // capped at 1,000.
                        @Override
                        public RuntimeSchema load(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
                            Class clazz = Class.forName(className);
                            RuntimeSchema schema = RuntimeSchema.createFrom(clazz);
                            return schema;
                        }
                    });


    private ProtoBufUtil() {
    }

    public static ProtoBufUtil getInstance() {
        if (null == protoBufUtil) {
            synchronized (ProtoBufUtil.class) {
                if (null == protoBufUtil) {
                    protoBufUtil = new ProtoBufUtil();
                }
            }
        }
        return protoBufUtil;
    }

    /**
     * 反序列化
     */
    public Object fromBytes(byte[] bytes, String className) {
        Object newCrab = null;
        try {
            RuntimeSchema schema = cache.get(className);
            // newMessage creates an empty instance from the schema, which mergeFrom then fills
            // from the bytes.
            newCrab = schema.newMessage();
            ProtostuffIOUtil.mergeFrom(bytes, newCrab, schema);
        } catch (ExecutionException e) {
            // An unknown class name arrives here as a wrapped ClassNotFoundException; it is logged
            // and null is returned, as in toBytes.
            logger.error(ErrorUtil.getStackMsg(e));
        }
        return newCrab;
    }

    /**
     * 序列化
     */
    public byte[] toBytes(Object crab, String className) {
        byte[] bytes = null;
        try {
            RuntimeSchema schema = cache.get(className);
            bytes = ProtostuffIOUtil.toByteArray(crab, schema, LinkedBuffer.allocate(512));
        } catch (ExecutionException e) {
            logger.error(ErrorUtil.getStackMsg(e));
        }
        return bytes;
    }
}
