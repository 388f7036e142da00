/*
 * Models a JSON message envelope: required content, two String maps of outer and inner properties,
 * and a creation time. Jackson skips unknown fields when reading it, bean validation rejects null
 * or empty content, and the two hand-written getters give callers a map they can write to and that
 * is never null.
 */
package com.calnelor.apollo.janus.standalone.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

import org.apache.commons.collections.MapUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class RequestMessage implements Serializable {

    /**
     * A property key and its two text values; nothing in this class reads them itself.
     */
    public static final String COMPRESS_FLAG = "compressFlag";
    public static final String COMPRESS_FLAG_TRUE = "true";
    public static final String COMPRESS_FLAG_FALSE = "false";

    /**
     * 实际内容.
     */
    @NotEmpty
    private String content;

    /**
     * 对外属性.
     */
    private Map<String, String> properties;

    /**
     * 内部属性.
     */
    private Map<String, String> innerProps;

    /**
     * 创建时间.
     */
    private String createdTime;

    /**
     * Replaces a null or empty map with a new HashMap, so callers can put entries without a null
     * check. An empty map passed to the setter is swapped out, and later puts do not reach it.
     */
    public Map<String, String> getProperties() {
        if (MapUtils.isEmpty(properties)) {
            properties = new HashMap<String, String>();
        }
        return properties;
    }

    /**
     * Uses the same rule as getProperties: a null or empty innerProps becomes a fresh HashMap, and
     * that map is kept and returned.
     */
    public Map<String, String> getInnerProps() {
        if (MapUtils.isEmpty(innerProps)) {
            innerProps = new HashMap<String, String>();
        }
        return innerProps;
    }
}
