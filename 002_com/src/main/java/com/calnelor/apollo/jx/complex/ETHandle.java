package com.calnelor.apollo.jx.complex;

import lombok.Data;

import java.io.Serializable;

/**
 * 数据转换步骤(DataTransform 依次执行)
 */
@Data
public class ETHandle implements Serializable {
    /** 转换类型 0:xml转json 1:去头 2:属性拆分合并 3:上加一层并转换成xml 4:字段重写 */
    private String etType;
    /** 转换表达式 */
    private String expression;
    /** 执行顺序 */
    private Integer index;
    /** 位置 Q:请求 PH:请求头 S:响应 */
    private String position;
}
