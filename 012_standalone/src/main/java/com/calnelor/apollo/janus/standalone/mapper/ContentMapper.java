/*
 * Stores and reads Content rows in tables chosen per call, and also runs table-level statements
 * whose full text the caller passes in.
 */
package com.calnelor.apollo.janus.standalone.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.apollo.janus.standalone.entity.Content;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface ContentMapper extends BaseMapper<Content> {

    /**
     * Both insert methods take the table name first, so single and batch writes can target the
     * same caller-named table.
     */
    void addBatch(@Param("tableName") String realTableName, @Param("contents")  List<Content> contents);

    void addSingle(@Param("tableName") String realTableName, @Param("content") Content content);

    Content queryContentById(@Param("tableName") String realTableName, @Param("id") String traceRecordId);

    /**
     * dropTable and createTable receive the whole statement as text, so the caller builds it,
     * including the table name.
     */
    void dropTable(@Param("statement")  String draptableStatement);

    void createTable(@Param("statement")  String createtableStatement);
}
