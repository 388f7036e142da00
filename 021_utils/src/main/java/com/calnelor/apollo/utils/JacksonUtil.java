package com.calnelor.apollo.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON 工具类（Jackson）
 */
public class JacksonUtil {

    private static Logger logger = LoggerFactory.getLogger(JacksonUtil.class);

    private static final JacksonUtil instance = new JacksonUtil();

    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JacksonUtil() {
    }

    public static JacksonUtil getInstance() {
        return instance;
    }

    public String toJson(Object obj) {
        try {
            return mapper.writeValueAsString(obj);
        } catch (Exception e) {
            logger.error(ErrorUtil.getStackMsg(e));
            return null;
        }
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            logger.error("json转换失败:{}, {}", json, ErrorUtil.getStackMsg(e));
            return null;
        }
    }

    public <T> List<T> fromJsonToList(String json, Class<T> clazz) {
        try {
            return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (Exception e) {
            logger.error("json转换失败:{}, {}", json, ErrorUtil.getStackMsg(e));
            return null;
        }
    }

    /**
     * 是否为 json 对象或数组
     */
    public boolean isJson(String json) {
        try {
            JsonNode node = mapper.readTree(json);
            return null != node && node.isContainerNode();
        } catch (Exception e) {
            return false;
        }
    }

    public <K, V> Map<K, V> convertToMap(Object obj, Class<K> keyClazz, Class<V> valueClazz) {
        return mapper.convertValue(obj, mapper.getTypeFactory().constructMapType(Map.class, keyClazz, valueClazz));
    }
}
