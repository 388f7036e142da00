/*
 * Registers a Spring service for auth result entities that inherits the generic CRUD operations of
 * MyBatis-Plus's ServiceImpl, delegating to StatInvAuthResultMapper, with no logic of its own.
 */
package com.calnelor.local.crc.commons.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.crc.commons.domain.StatInvAuthResultEntity;
import com.calnelor.local.crc.commons.mapper.StatInvAuthResultMapper;
import com.calnelor.local.crc.commons.service.StatInvAuthResultService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class StatInvAuthResultServiceImpl extends ServiceImpl<StatInvAuthResultMapper, StatInvAuthResultEntity> implements StatInvAuthResultService {
}
