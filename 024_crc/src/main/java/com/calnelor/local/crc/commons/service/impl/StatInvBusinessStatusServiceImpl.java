/*
 * Registers a Spring service for business status entities that inherits the generic CRUD
 * operations of MyBatis-Plus's ServiceImpl, delegating to StatInvBusinessStatusMapper, and adds no
 * logic of its own.
 */
package com.calnelor.local.crc.commons.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.crc.commons.domain.StatInvBusinessStatusEntity;
import com.calnelor.local.crc.commons.mapper.StatInvBusinessStatusMapper;
import com.calnelor.local.crc.commons.service.StatInvBusinessStatusService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class StatInvBusinessStatusServiceImpl extends ServiceImpl<StatInvBusinessStatusMapper, StatInvBusinessStatusEntity> implements StatInvBusinessStatusService {
}
