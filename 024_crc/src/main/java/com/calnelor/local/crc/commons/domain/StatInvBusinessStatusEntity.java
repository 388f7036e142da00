/*
 * Record of a business status report stored in t_stat_inv_business_status: the shared base columns
 * plus business number, date, type, status and origin code. Type and status are Integer while the
 * date is a string, so the date is kept in whatever text form it arrives in.
 */
package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * <pre>
 *     发票业务状态接口
 * </pre>
 */
@TableName("t_stat_inv_business_status")
public class StatInvBusinessStatusEntity extends StatInvAbstractEntity {

    private static final long serialVersionUID = 1L;

    @TableField("BUSINESS_NO")
    private String businessNo;

    @TableField("BUSINESS_DATE")
    private String businessDate;

    /**
     * Boxed Integers let an absent type or status be stored as null rather than read as 0.
     */
    @TableField("BUSINESS_TYPE")
    private Integer businessType;

    @TableField("BUSINESS_STATUS")
    private Integer businessStatus;

    /**
     * originCode also appears as its own column in the auth request and bill upload entities.
     */
    @TableField("ORIGIN_CODE")
    private String originCode;

    public StatInvBusinessStatusEntity setBusinessNo(final String businessNo) {
        this.businessNo = businessNo;
        return this;
    }

    public StatInvBusinessStatusEntity setBusinessDate(final String businessDate) {
        this.businessDate = businessDate;
        return this;
    }

    public StatInvBusinessStatusEntity setBusinessType(final Integer businessType) {
        this.businessType = businessType;
        return this;
    }

    public StatInvBusinessStatusEntity setBusinessStatus(final Integer businessStatus) {
        this.businessStatus = businessStatus;
        return this;
    }

    public StatInvBusinessStatusEntity setOriginCode(final String originCode) {
        this.originCode = originCode;
        return this;
    }

    public String getBusinessNo() {
        return businessNo;
    }

    public String getBusinessDate() {
        return businessDate;
    }

    public Integer getBusinessType() {
        return businessType;
    }

    public Integer getBusinessStatus() {
        return businessStatus;
    }

    public String getOriginCode() {
        return originCode;
    }
}
