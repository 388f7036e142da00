package com.calnelor.apollo.core.domain.param.child;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 业务单(上传), 其余字段原样转发
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SalesBillChild {

    private String salesBillNo, ext3, isAutoJoinPool;

    @JsonAnySetter
    private Map<String, Object> others = new LinkedHashMap<>();

    public String getSalesBillNo() { return salesBillNo; }
    public String getExt3() { return ext3; }
    public void setExt3(String ext3) { this.ext3 = ext3; }
    public void setIsAutoJoinPool(String isAutoJoinPool) { this.isAutoJoinPool = isAutoJoinPool; }

    @JsonAnyGetter
    public Map<String, Object> getOthers() { return others; }
}
