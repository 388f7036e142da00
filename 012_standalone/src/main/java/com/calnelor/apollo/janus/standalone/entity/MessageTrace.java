package com.calnelor.apollo.janus.standalone.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 消息轨迹（按天分表 t_message_trace_yyyyMMdd），每个订阅方每个状态一条
 */
@Data
@TableName("t_message_trace")
public class MessageTrace implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.INPUT)
    private String id;
    private String messageId;
    private String serialNo;
    private String pubCode;
    private String pubProjectCode;
    private String subProjectCode;
    private Integer status; // MessageTraceStatusEnum
    private String memo;
    private String createdTime;
}
