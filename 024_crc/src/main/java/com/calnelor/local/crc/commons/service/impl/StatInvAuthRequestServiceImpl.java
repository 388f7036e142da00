/*
 * Registers a Spring service for auth request entities that inherits the generic CRUD operations
 * of MyBatis-Plus's ServiceImpl, delegating to StatInvAuthRequestMapper, and adds no logic of its
 * own.
 */
package com.calnelor.local.crc.commons.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.crc.commons.domain.StatInvAuthRequestEntity;
import com.calnelor.local.crc.commons.mapper.StatInvAuthRequestMapper;
import com.calnelor.local.crc.commons.service.StatInvAuthRequestService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class StatInvAuthRequestServiceImpl extends ServiceImpl<StatInvAuthRequestMapper, StatInvAuthRequestEntity> implements StatInvAuthRequestService {
}
