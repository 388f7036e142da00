package com.calnelor.local.base.logging.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 调用日志
 */
@Data
@TableName("t_api_log")
public class ApiLogEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "ID", type = IdType.AUTO)
    private Long id;

    @TableField("TRACE_ID")
    private String traceId;

    /**
     * 关键字(@ApiLog value)
     */
    @TableField("KEYWORD")
    private String keyword;

    /**
     * 方法签名, 如 InvoiceAuthServiceImpl.authCheck(..)
     */
    @TableField("SIGNATURE")
    private String signature;

    @TableField("REQUEST")
    private String request;

    @TableField("RESPONSE")
    private String response;

    @TableField("STATUS_CODE")
    private String statusCode;

    @TableField("START_TIME")
    private LocalDateTime startTime;
}
