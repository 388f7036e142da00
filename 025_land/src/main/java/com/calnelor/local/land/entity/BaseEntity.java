package com.calnelor.local.land.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import lombok.Data;

/**
 * 业务对象公共字段: 主键及系统字段
 */
@Data
public class BaseEntity {

    @TableId("id")
    private Long id;

    private String sysProfile;

    private Long sysVer;

    private Long sysEntityClass;

    private Long sysOperateTime;

    private Byte sysDeleted;

    /**
     * 新增前分配主键, 子类在此之后填充系统字段
     */
    public void insert() {
        if (this.id == null) {
            this.id = IdWorker.getId();
        }
    }
}
