/*
 * Handles MessageTrace rows in tables named per call: batch insert, listing traces for one message
 * id, a filtered count and page sharing one QMessagePageDTO, and a replay-task query.
 */
package com.calnelor.apollo.janus.standalone.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.apollo.janus.standalone.dto.QMessagePageDTO;
import com.calnelor.apollo.janus.standalone.dto.QMessageReplayTaskDto;
import com.calnelor.apollo.janus.standalone.dto.QueryPage;
import com.calnelor.apollo.janus.standalone.entity.MessageTrace;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface MessageTraceMapper extends BaseMapper<MessageTrace> {

    void addBatch(@Param("tableName") String recordTableName, @Param("messageTraces") List<MessageTrace> messageTraces);

    /**
     * Returns a list rather than one row, so a message id can map to several trace entries.
     */
    List<MessageTrace> getListByMessageId(@Param("tableName") String recordTableName, @Param("messageId") String msgId);

    Integer queryCount(@Param("tableName") String recordTableName, @Param("query") QMessagePageDTO query);

    List<MessageTrace> queryPage(@Param("tableName") String recordTableName,
                                    @Param("query") QMessagePageDTO query,
                                    @Param("page") QueryPage page);

    /**
     * Takes no table name, unlike the other methods here, so its table comes from the statement or
     * from fields of the query object.
     */
    List<MessageTrace> selectReplayTaskSubPage(@Param("query") QMessageReplayTaskDto paramQuery);
}
