package com.calnelor.apollo.janus.standalone.sdk.config.labelPick;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 参数映射：key 源路径，value 目标
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EtMapConfig implements Serializable {

    private String key;
    private String value;
    /**
     * 位置 Q:请求 PH:请求头 S:响应
     */
    private String position;

    public EtMapConfig(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
