package com.calnelor.apollo.janus.standalone.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 消息重放任务
 */
@Data
@TableName("t_message_replay_task")
public class MessageReplayTask implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.INPUT)
    private String id;
    private String startTime;
    private String endTime;
    private String pubProjectCode;
    private String pubCode;
    private String subProjectCode;
    private String messageId;
    private String status; // MessageReplayStatusEnum
    private Integer messageTotalCount;
    private Integer messageSuccCount;
    private String sendTime;
    private String createdTime;
    private String modifiedTime;
}
