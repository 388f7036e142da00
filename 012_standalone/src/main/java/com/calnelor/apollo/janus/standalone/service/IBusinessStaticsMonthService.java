/*
 * Adds nothing to MyBatis-Plus IService, so callers get only its generic calls for
 * BusinessStaticsMonth rows.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.apollo.janus.standalone.entity.BusinessStaticsMonth;

public interface IBusinessStaticsMonthService extends IService<BusinessStaticsMonth> {

}
