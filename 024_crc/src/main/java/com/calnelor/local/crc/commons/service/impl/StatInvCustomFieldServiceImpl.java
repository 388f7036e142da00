/*
 * Registers a Spring service for custom field entities that inherits the generic CRUD operations
 * of MyBatis-Plus's ServiceImpl, delegating to StatInvCustomFieldMapper, and adds no logic of its
 * own.
 */
package com.calnelor.local.crc.commons.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.crc.commons.domain.StatInvCustomFieldEntity;
import com.calnelor.local.crc.commons.mapper.StatInvCustomFieldMapper;
import com.calnelor.local.crc.commons.service.StatInvCustomFieldService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class StatInvCustomFieldServiceImpl extends ServiceImpl<StatInvCustomFieldMapper, StatInvCustomFieldEntity> implements StatInvCustomFieldService {
}
