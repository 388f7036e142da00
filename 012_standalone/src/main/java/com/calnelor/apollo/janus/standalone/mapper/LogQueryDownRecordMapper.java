/*
 * Offers only the generic MyBatis-Plus CRUD methods inherited from BaseMapper for
 * LogQueryDownRecord, with no custom statements.
 */
package com.calnelor.apollo.janus.standalone.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.apollo.janus.standalone.entity.LogQueryDownRecord;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface LogQueryDownRecordMapper extends BaseMapper<LogQueryDownRecord> {

}
