package com.calnelor.apollo.janus.standalone.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 消息重放子任务（每天的表一个）
 */
@Data
@TableName("t_message_replay_task_sub")
public class MessageReplayTaskSub implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.INPUT)
    private String id;
    private String replayId;
    private String tableName;
    @TableField("`offset`")
    private String offset; // 已发送到的消息id
    private String status;
    private Integer messageTotalCount;
    private Integer messageSuccCount;
    private String sendTime;
    private String createdTime;
    private String modifiedTime;
}
