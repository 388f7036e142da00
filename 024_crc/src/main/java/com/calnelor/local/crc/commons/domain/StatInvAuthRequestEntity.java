/*
 * Record of an authentication request stored in t_stat_inv_auth_request: the shared base columns
 * plus the tax period and origin code. Its setters return this type so they chain with each other.
 */
package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * <pre>
 *     认证接口request类
 * </pre>
 */
@TableName("t_stat_inv_auth_request")
public class StatInvAuthRequestEntity extends StatInvAbstractEntity {

    private static final long serialVersionUID = 1L;

    /**
     * taxPeriod is free text; no format or range is checked here.
     */
    @TableField("TAX_PERIOD")
    private String taxPeriod;

    @TableField("ORIGIN_CODE")
    private String originCode;

    public StatInvAuthRequestEntity setTaxPeriod(final String taxPeriod) {
        this.taxPeriod = taxPeriod;
        return this;
    }

    public StatInvAuthRequestEntity setOriginCode(final String originCode) {
        this.originCode = originCode;
        return this;
    }

    public String getTaxPeriod() {
        return taxPeriod;
    }

    public String getOriginCode() {
        return originCode;
    }
}
