/*
 * Works on queued MessageNeedPush rows in tables named per call: batch insert, counting a client
 * project's backlog, reading one pending message, reading backlog sizes and deleting one message
 * by id.
 */
package com.calnelor.apollo.janus.standalone.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.apollo.janus.standalone.entity.MessageNeedPush;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface MessageNeedPushMapper extends BaseMapper<MessageNeedPush> {

    void addBatch(@Param("tableName") String forwardTableName, @Param("records") List<MessageNeedPush> records);

    Integer overstockDb(@Param("tableName") String forwardTableName, @Param("clientProjectId") String clientProjectId);

    /**
     * This read and deleteOneMesage both take the table name, so a read and its later delete must
     * name the same table to act on the same row.
     */
    MessageNeedPush selectOneMesage(@Param("tableName") String forwardTableName, @Param("clientProjectId") String clientProjectId);

    /**
     * Returns a single untyped Map, so the caller reads the sizes by the statement's column keys.
     */
    Map loadOverstockSizeDb(@Param("tableName") String currentTableName);

    void deleteOneMesage(@Param("tableName") String table, @Param("id")  String messageNeedPushId);
}
