package com.calnelor.apollo.janus.standalone.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 队列积压时待推送的消息（按订阅项目散列到 t_message_need_push_1..10）
 */
@Data
@TableName("t_message_need_push")
public class MessageNeedPush implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.INPUT)
    private String id;
    private String clientProjectId; // 订阅项目id
    private String messageId;
    private String createdTime;
}
