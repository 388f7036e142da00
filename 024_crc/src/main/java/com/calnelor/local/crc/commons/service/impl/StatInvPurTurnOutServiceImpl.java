/*
 * Registers a Spring service for turn-out entities that inherits the generic CRUD operations of
 * MyBatis-Plus's ServiceImpl, delegating to StatInvPurTurnOutMapper, with no logic of its own.
 */
package com.calnelor.local.crc.commons.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.crc.commons.domain.StatInvPurTurnOutEntity;
import com.calnelor.local.crc.commons.mapper.StatInvPurTurnOutMapper;
import com.calnelor.local.crc.commons.service.StatInvPurTurnOutService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class StatInvPurTurnOutServiceImpl extends ServiceImpl<StatInvPurTurnOutMapper, StatInvPurTurnOutEntity> implements StatInvPurTurnOutService {
}
