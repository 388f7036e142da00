package com.calnelor.apollo.janus.standalone.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 消息积压数（每个订阅项目一条，当前值）
 */
@Data
@TableName("t_message_overstock_statics")
public class MessageOverstockStatics implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.INPUT)
    private String id;
    private String clientProjectId;
    private Integer mqOverstockNum; // 队列中积压
    private Integer dbOverstockNum; // 待推送表中积压
    private String createdTime;
}
