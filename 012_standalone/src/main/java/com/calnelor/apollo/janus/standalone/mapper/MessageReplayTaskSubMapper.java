/*
 * Batch-inserts MessageReplayTaskSub rows and lists those belonging to one replay task id,
 * alongside the generic BaseMapper CRUD.
 */
package com.calnelor.apollo.janus.standalone.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.apollo.janus.standalone.entity.MessageReplayTaskSub;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface MessageReplayTaskSubMapper extends BaseMapper<MessageReplayTaskSub> {

    void addBatch(@Param("list") List<MessageReplayTaskSub> list);

    /**
     * The id argument is bound under the key replayId, which the statement must use.
     */
    List<MessageReplayTaskSub> selectByRePlayTaskId(@Param("replayId") String replayId);

}
