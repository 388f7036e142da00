/*
 * Top-level transform plan; TransformService reads only the parallel flag and the item list, whose
 * order it sets by index.
 */
package com.calnelor.apollo.jx.bean;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class TransformConfig implements Serializable{
    /** 动作类型 */
    private String action;
    /** 授权类型 */
    private String authentication;
    /** 目标模板(JSON2JSON) */
    private String destinationTemplate;
    /** 是否并行 是 并行 */
    private boolean isParallel;
    /** 转换配置计划 */
    private List<TransformItemConfig> transformItemConfigs;
}
