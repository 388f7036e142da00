package com.calnelor.apollo.janus.standalone.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 集成平台下发的日志查询任务，由项目的客户端（message/sub，logQueryCmd）领取
 */
@Data
@TableName("t_log_query_task")
public class LogQueryTask implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.INPUT)
    private String id; // LocalClusterLogQuery.uuid
    private String projectCode;
    private String queryContent;
    private String createdTime;
}
