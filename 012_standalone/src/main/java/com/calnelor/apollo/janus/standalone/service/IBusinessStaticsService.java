/*
 * Extends MyBatis-Plus IService for BusinessStatics with batch insert and a no-argument statics
 * run. It also adds a time-range query whose results are detail entities keyed by string.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.apollo.janus.standalone.entity.BusinessStatics;
import com.calnelor.apollo.janus.standalone.entity.StandaloneStaticsDetailsEntity;

import java.util.List;
import java.util.Map;

public interface IBusinessStaticsService extends IService<BusinessStatics> {

    /**
     * Start and end times arrive as strings, not date types, so their format must match what the
     * implementation parses.
     */
    Map<String, StandaloneStaticsDetailsEntity> selectStaticsWithTimeRange(final String startTime, final String endTime, boolean flag);

    void statics();

    void addBatch(List<BusinessStatics> records);


}
