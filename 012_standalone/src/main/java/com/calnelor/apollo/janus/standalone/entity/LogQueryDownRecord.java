package com.calnelor.apollo.janus.standalone.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 日志查询任务的领取记录（每个客户端地址领取一次）
 */
@Data
@TableName("t_log_query_down_record")
public class LogQueryDownRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.INPUT)
    private String id;
    private String queryTaskId;
    private String address;
    private String createdTime;
}
