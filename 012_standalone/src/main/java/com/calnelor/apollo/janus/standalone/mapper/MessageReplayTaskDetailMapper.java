/*
 * Adds only a batch insert of MessageReplayTaskDetail rows, bound under the key details, to the
 * generic BaseMapper CRUD.
 */
package com.calnelor.apollo.janus.standalone.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.apollo.janus.standalone.entity.MessageReplayTaskDetail;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface MessageReplayTaskDetailMapper extends BaseMapper<MessageReplayTaskDetail> {

    void addBatch(@Param("details") List<MessageReplayTaskDetail> details);
}
