/*
 * Offers only the generic MyBatis-Plus CRUD methods inherited from BaseMapper for
 * MessageReplayTask, with no custom statements.
 */
package com.calnelor.apollo.janus.standalone.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.apollo.janus.standalone.entity.MessageReplayTask;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface MessageReplayTaskMapper extends BaseMapper<MessageReplayTask> {

}
