package com.calnelor.apollo.janus.standalone.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 消息重放明细：原消息与重放产生的新消息
 */
@Data
@TableName("t_message_replay_task_detail")
public class MessageReplayTaskDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.INPUT)
    private String id;
    private String replayId;
    private String sourceMessageId;
    private String targetMessageId;
}
