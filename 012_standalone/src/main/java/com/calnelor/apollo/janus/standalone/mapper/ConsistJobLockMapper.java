/*
 * Offers only the generic MyBatis-Plus CRUD methods inherited from BaseMapper for ConsistJobLock,
 * with no custom statements.
 */
package com.calnelor.apollo.janus.standalone.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.apollo.janus.standalone.entity.ConsistJobLock;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface ConsistJobLockMapper extends BaseMapper<ConsistJobLock> {

}
