/*
 * Handles Message rows in tables named per call: batch insert, a filtered count and page sharing
 * one QMessagePageDTO, lookup by message id, and a replay-task query.
 */
package com.calnelor.apollo.janus.standalone.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.apollo.janus.standalone.dto.QMessagePageDTO;
import com.calnelor.apollo.janus.standalone.dto.QMessageReplayTaskDto;
import com.calnelor.apollo.janus.standalone.dto.QueryPage;
import com.calnelor.apollo.janus.standalone.entity.Message;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface MessageMapper extends BaseMapper<Message> {

    void addBatch(@Param("tableName") String recordTableName, @Param("messages") List<Message> messages);

    /**
     * Takes the same query object as queryPage, so the total and the page come from one filter.
     */
    Integer queryCount(@Param("tableName") String recordTableName,  @Param("query")QMessagePageDTO query);

    List<Message> queryPage(@Param("tableName") String recordTableName,
                               @Param("query") QMessagePageDTO query,
                               @Param("page") QueryPage page);

    /**
     * The message id argument is bound under the key messageId, not msgId.
     */
    Message queryMessageById(@Param("tableName") String recordTableName, @Param("messageId") String msgId);

    /**
     * Unlike the other methods here it takes no table name, so its table comes from the statement
     * or from fields of the query object.
     */
    List<Message> selectReplayTaskSubPage( @Param("query") QMessageReplayTaskDto queryMessageReplayParam);
}
