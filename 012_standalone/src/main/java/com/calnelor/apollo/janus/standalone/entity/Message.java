package com.calnelor.apollo.janus.standalone.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 消息（按天分表 t_message_yyyyMMdd），内容存于 t_content_yyyyMMdd（ossKey）
 */
@Data
@TableName("t_message")
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.INPUT)
    private String id; // yyyyMMdd + 雪花id
    private String serialNo; // 业务流水号 businessNo
    private String transNo;
    private String pubCode;
    private String pubProjectCode;
    private Integer isReplay; // 是否重放消息 0/1
    private String sourceMessageId; // 重放的原消息id
    private String replayId; // 重放任务id
    private String ossKey;
    private String createdTime;
    @TableField(exist = false)
    private RequestMessage requestMessage;
}
