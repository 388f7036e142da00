/*
 * Maps one row of t_business_statics_month with the same counters as BusinessStatics but no action
 * field, keyed by a ymdh string instead of ymdhm. Lombok @Data supplies the accessors, equals and
 * hashCode.
 */
package com.calnelor.apollo.janus.standalone.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@Data
@TableName("t_business_statics_month")
public class BusinessStaticsMonth implements Serializable {
    private static final long serialVersionUID = 1L;


    private String id;


    private String clientProjectId;


    private String serverProjectId;


    private String apiId;


    private Integer reqNum;


    private Integer resNum;


    private Integer failNum;


    private Long reqLen;


    private Long resLen;


    private Long takeTime;


    private String protocol;


    private String ymdh;


    private String createdTime;
}
