/*
 * Turns an SQS message into a flat string map and routes it by its eventType entry. toOthers
 * decodes the property JSON, lifts an embedded header object to the top level and converts the
 * values to text. defaultCusListener then adds the queue name and the extra props JSON and passes
 * the map and the body to the handler chosen by Handlers.
 */
package com.calnelor.apollo.scheduler.sqs.listener;

import com.google.common.collect.Maps;
import com.calnelor.apollo.scheduler.sqs.handlers.Handlers;
import com.calnelor.apollo.scheduler.sqs.handlers.IHandler;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.xplat.aws.SqsData;

import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 自定义SQS监听器
 */
public interface SqsListener {

    /**
     * 消息属性解析
     * @param props 消息属性
     * @param ch 被替换的字符
     * @param bh 替换成的字符
     * @return 返回map
     */
    default Map<String, String> toOthers(String props, String ch, String bh) {
        Map<String, String> others = Maps.newHashMap();
        Map<String, String> mprops = (Map<String, String>) JacksonUtil.getInstance().fromJson(props, Map.class);
        if (MapUtils.isNotEmpty(mprops)) {
            if (mprops.containsKey("xplat-header")) {
                String jHeader = mprops.get("xplat-header");
                Map<String, String> mHeader = (Map<String, String>) JacksonUtil.getInstance().fromJson(jHeader, Map.class);
                if (MapUtils.isNotEmpty(mHeader)) {
                    // The nested header is removed and its entries are copied to the top level, so
                    // a header key overrides a property with the same name.
                    mprops.remove("xplat-header");
                    mprops.putAll(mHeader);
                }
            }

            Set<String> names = mprops.keySet();
            for (String key : names) {
                String value = "";
                // The map is cast without checks, so JSON numbers or booleans arrive as other
                // types; those are converted to text, and a null value becomes an empty string.
                if (mprops.get(key) instanceof String) {
                    value = mprops.get(key);
                } else if (null != mprops.get(key)) {
                    value = String.valueOf(mprops.get(key));
                }

                String nname = key;
                if (!StringUtils.isEmpty(ch)) {
                    // ch is a regex; with "\\." and "_", a key such as a.b becomes a_b.
                    nname = key.replaceAll(ch, bh);
                }

                others.put(nname, value);
            }
        }

        return others;
    }

    /**
     * 默认消息处理：解析消息属性，按eventType分发给对应的Handler
     * @param sqsData 消息内容
     * @return 始终返回true
     */
    default boolean defaultCusListener(SqsData sqsData) {
        Map<String, String> others = this.toOthers(sqsData.getProperties(), "\\.", "_");
        others.put("sqsQueue", sqsData.getQueueName());
        String props = sqsData.getProps();
        if (StringUtils.isNotEmpty(props)){
            // The props entries are added last, so they overwrite any property or sqsQueue entry
            // with the same name.
            Map<String, String> mothers = (Map<String, String>) JacksonUtil.getInstance().fromJson(props, Map.class);
            if (MapUtils.isNotEmpty(mothers)){
                others.putAll(mothers);
            }
        }

        String txt = sqsData.getMsg();
        // A missing eventType gives null, which Handlers resolves to the default handler.
        String eventType = others.get("eventType");
        IHandler handler = Handlers.getHandler(eventType);
        handler.doHandle(others, txt);

        return true;
    }
}
