package com.calnelor.apollo.janus.standalone.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 数据库锁，tag 唯一
 */
@Data
@NoArgsConstructor
@TableName("t_consist_job_lock")
public class ConsistJobLock implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;
    private String tag;
    private String expirationTime; // yyyy-MM-dd HH:mm:ss
    private String remark;

    public ConsistJobLock(String tag, String expirationTime) {
        this.tag = tag;
        this.expirationTime = expirationTime;
    }

    public ConsistJobLock(String tag, String expirationTime, String remark) {
        this(tag, expirationTime);
        this.remark = remark;
    }
}
