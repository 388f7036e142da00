/*
 * Declares keyed insert, select, update and delete operations for resend log records, using one
 * record type for every write.
 */
package com.calnelor.apollo.components.zkh.mapper;

import com.calnelor.apollo.components.zkh.bean.ResendLogger;

public interface ResendLoggerMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(ResendLogger record);

    int insertSelective(ResendLogger record);

    ResendLogger selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(ResendLogger record);

    /**
     * Takes ResendLogger, the same type as the plain update below.
     */
    int updateByPrimaryKeyWithBLOBs(ResendLogger record);

    int updateByPrimaryKey(ResendLogger record);
}
