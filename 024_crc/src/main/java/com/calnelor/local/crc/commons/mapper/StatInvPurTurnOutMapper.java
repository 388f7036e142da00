/*
 * Reads and writes t_stat_inv_pur_turn_out through StatInvPurTurnOutEntity and the generic
 * BaseMapper methods.
 */
package com.calnelor.local.crc.commons.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.crc.commons.domain.StatInvPurTurnOutEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface StatInvPurTurnOutMapper extends BaseMapper<StatInvPurTurnOutEntity> {

}
