/*
 * Exposes the generic MyBatis-Plus service operations for auth request entities and declares no
 * methods of its own.
 */
package com.calnelor.local.crc.commons.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.crc.commons.domain.StatInvAuthRequestEntity;

public interface StatInvAuthRequestService extends IService<StatInvAuthRequestEntity> {
}
