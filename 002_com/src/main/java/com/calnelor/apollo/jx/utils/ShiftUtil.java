/*
 * Runs Jolt transforms whose compiled Chainr is cached per key for 15 minutes after writing, up to
 * 10000 entries. shift compiles the template only when the key is absent, then parses the source,
 * transforms it and returns JSON text. The key alone selects the cached spec, so a different
 * template under a cached key is ignored until the entry expires.
 */
package com.calnelor.apollo.jx.utils;

import com.bazaarvoice.jolt.Chainr;
import com.bazaarvoice.jolt.JsonUtils;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ShiftUtil {

    // 转换规则Cache，以 key(tamplateId) - Chainr 存储，写入后有效期 15 分钟
    static final Cache<String, Chainr> chainrMap = CacheBuilder.newBuilder()
            .expireAfterWrite(15, TimeUnit.MINUTES)
            .maximumSize(10000).build();

    public static String shift(String key, String source, String template) {
        String result = null;
        // 优先缓存读取转换规则
        Chainr chainr = chainrMap.getIfPresent(key);
        if (null == chainr) {
            synchronized (chainrMap) {
                if (null == chainr) {
                    // JoltUtils API helps convert a stringified json into required class type
                    List<?> chainrSpecJSON = JsonUtils.jsonToList(template);
                    // Initialize a Chainr from the spec
                    chainr = Chainr.fromSpec(chainrSpecJSON);
                    // 缓存transformation
                    chainrMap.put(key, chainr);
                }
            }
        }

        if (null!=chainr){
            Object inputJSON = JsonUtils.jsonToObject(source);
            // Do the transformation
            Object transformedOutput = chainr.transform(inputJSON);
            result=JsonUtils.toJsonString(transformedOutput);
        }
        return result;
    }
}
