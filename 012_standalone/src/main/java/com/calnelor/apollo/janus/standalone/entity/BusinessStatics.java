/*
 * Maps one row of t_business_statics: request, response and failure counts, lengths and time taken
 * for one client and server project pair, API and action, keyed by a ymdhm string. merge folds
 * another record's totals into this one.
 */
package com.calnelor.apollo.janus.standalone.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@Data
@TableName("t_business_statics")
public class BusinessStatics implements Serializable {
    private static final long serialVersionUID = 1L;


    private String id;


    private String clientProjectId;


    private String serverProjectId;


    private String apiId;


    private String action;


    private Integer reqNum;


    private Integer resNum;


    private Integer failNum;


    private Long reqLen;


    private Long resLen;


    private Long takeTime;


    private String protocol;


    private String ymdhm;


    private String createdTime;

    /**
     * Adds the six counters of the given record to this one in place and leaves the identity
     * fields unchanged, for example reqNum 3 merged with 5 becomes 8. Every counter on both sides
     * must be non-null, because unboxing a null throws NullPointerException, and Integer sums wrap
     * on overflow.
     */
    public void merge(BusinessStatics newBusinessStatics){
        this.reqNum += newBusinessStatics.getReqNum();
        this.resNum += newBusinessStatics.getResNum();
        this.failNum += newBusinessStatics.getFailNum();
        this.reqLen += newBusinessStatics.getReqLen();
        this.resLen += newBusinessStatics.getResLen();
        this.takeTime += newBusinessStatics.getTakeTime();
    }
}
