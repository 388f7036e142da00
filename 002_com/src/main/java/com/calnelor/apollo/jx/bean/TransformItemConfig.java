package com.calnelor.apollo.jx.bean;

import lombok.Data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Data
public class TransformItemConfig implements Comparable<TransformItemConfig>, Serializable {
    /**
     * Sort key for the step plan; it must be set on every item before sorting.
     */
    private Integer index;
    /** 转换方式 */
    private Integer jxTypeCode;
    /** 目标模板(JSON2JSON) */
    private String destinationTemplate;
    /**
     * key 转化前 可以是json-path, xpath. value 转化后
     * 或是key 要删除的 节点json-path, xpath
     */
    private Map<String, String> transformMap= new HashMap<>();

    @Override
    public int compareTo(TransformItemConfig o){
        // Ascending by index, e.g. index 1 sorts before index 3.
        return this.index - o.getIndex();
    }
}
