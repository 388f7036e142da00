/*
 * Serializable bean pairing match conditions with the model and mapping rule to apply on a match,
 * plus a sort number.
 */
package com.calnelor.apollo.jx.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calnelor.apollo.zookeeper.model.Condition;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Unknown JSON properties are skipped when Jackson reads this bean.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class EtMapConfig implements Serializable {

    /**
     * 字段匹配条件
     */
    private List<Condition> conditions;
    /**
     * 匹配成功之后的模型
     */
    private String matchModel;

    /**
     * 映射规则
     */
    private EtMappingHandle mappingHandle;

    /**
     * 排序
     */
    private Integer sortNum;
}
