package com.calnelor.apollo.components.zkh.bean;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 进项品名匹配
 */
@Data
@NoArgsConstructor
public class EntryNameMatch {
    private Integer id;
    private String sku;
    private String wlmc;//物料名称
    private String ggxh;//规格型号
    private String mm;
    private String sh;//供应商税号

    public EntryNameMatch(String sku, String wlmc, String ggxh, String mm, String sh) {
        this.sku = sku;
        this.wlmc = wlmc;
        this.ggxh = ggxh;
        this.mm = mm;
        this.sh = sh;
    }
}
