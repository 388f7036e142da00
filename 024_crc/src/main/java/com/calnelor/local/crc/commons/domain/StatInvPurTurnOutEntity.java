/*
 * Row of table t_stat_inv_pur_turn_out, read and written through StatInvPurTurnOutMapper; it adds
 * a turn-out type, amount and period to the fields of StatInvAbstractEntity.
 */
package com.calnelor.local.crc.commons.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * 该类为统计类实体.
 * <p>
 */
@TableName("t_stat_inv_pur_turn_out")
public class StatInvPurTurnOutEntity extends StatInvAbstractEntity {

    private static final long serialVersionUID = 1L;

    @TableField("TURN_OUT_TYPE")
    private String turnOutType;

    /**
     * The amount is kept as a String, so no parsing, rounding or range check happens here; that is
     * left to callers.
     */
    @TableField("TURN_OUT_AMOUNT")
    private String turnOutAmount;

    @TableField("TURN_OUT_PERIOD")
    private String turnOutPeriod;

    /**
     * Each setter returns this, so a row can be filled in one chain before the mapper inserts it.
     */
    public StatInvPurTurnOutEntity setTurnOutType(String turnOutType) {
        this.turnOutType = turnOutType;
        return this;
    }

    public StatInvPurTurnOutEntity setTurnOutAmount(String turnOutAmount) {
        this.turnOutAmount = turnOutAmount;
        return this;
    }

    public StatInvPurTurnOutEntity setTurnOutPeriod(String turnOutPeriod) {
        this.turnOutPeriod = turnOutPeriod;
        return this;
    }

    public String getTurnOutType() {
        return turnOutType;
    }

    public String getTurnOutAmount() {
        return turnOutAmount;
    }

    public String getTurnOutPeriod() {
        return turnOutPeriod;
    }

}
