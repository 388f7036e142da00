package com.calnelor.apollo.janus.standalone.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 停机时保存的内存消息缓存，启动时恢复
 */
@Data
@TableName("t_message_cache_record")
public class MessageCacheRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.INPUT)
    private String id;
    private String containerId; // MessageCache.uuid
    private Integer expireTimes;
    private String content;
    private String createdTime;
}
