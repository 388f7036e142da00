/*
 * Exposes the generic MyBatis-Plus service operations for custom field entities and declares no
 * methods of its own.
 */
package com.calnelor.local.crc.commons.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.crc.commons.domain.StatInvCustomFieldEntity;

public interface StatInvCustomFieldService extends IService<StatInvCustomFieldEntity> {
}
