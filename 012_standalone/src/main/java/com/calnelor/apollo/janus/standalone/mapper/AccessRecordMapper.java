/*
 * Declares MyBatis access to OwnAccessRecord rows, where every custom method takes a table name so
 * one interface can read and write several physical tables. Extending BaseMapper adds the generic
 * MyBatis-Plus CRUD methods for the entity's own mapped table, and each custom method runs a
 * statement that reads its arguments by the @Param keys. queryCount, queryPage and queryThirdPage
 * take the same query object, so a total and a page can be read with one filter.
 */
package com.calnelor.apollo.janus.standalone.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.apollo.janus.standalone.dto.QOwnAccessRecordPageDTO;
import com.calnelor.apollo.janus.standalone.dto.QueryPage;
import com.calnelor.apollo.janus.standalone.entity.OwnAccessRecord;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface AccessRecordMapper extends BaseMapper<OwnAccessRecord> {

    void addBatch(@Param("tableName") String tableName, @Param("records") List<OwnAccessRecord> records);

    /**
     * Paging here uses raw start and limit ints rather than a QueryPage, and the request time
     * bounds arrive as strings, so their format must match what the statement compares them
     * against.
     */
    List<OwnAccessRecord> selectAccessRecordPage(@Param("tableName") String tableName,
                                                 @Param("start") int start,
                                                 @Param("limit") int limit,
                                                 @Param("requestStartTime") String requestStartTime,
                                                 @Param("requestEndTime") String requestEndTime);

    Integer queryCount(@Param("tableName") String tableName, @Param("query") QOwnAccessRecordPageDTO query);

    List<OwnAccessRecord> queryPage(@Param("tableName") String tableName, @Param("query") QOwnAccessRecordPageDTO query,
                                    @Param("page") QueryPage page);

    /**
     * Returns untyped Map rows rather than OwnAccessRecord entities, so each row's keys follow the
     * statement's column names or aliases.
     */
    List<Map> queryThirdPage(@Param("tableName") String tableName, @Param("query") QOwnAccessRecordPageDTO query,
                             @Param("page") QueryPage page);


    OwnAccessRecord queryRecordById(@Param("tableName") String tableName, @Param("recordId") String recordId);

    OwnAccessRecord queryRecordByTraceId(@Param("tableName") String tableName, @Param("traceId") String traceId);
}
