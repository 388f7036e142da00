/*
 * Batch-inserts MessageCacheRecord rows and loads them back for one container id, alongside the
 * generic BaseMapper CRUD.
 */
package com.calnelor.apollo.janus.standalone.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.apollo.janus.standalone.entity.MessageCacheRecord;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface MessageCacheRecordMapper extends BaseMapper<MessageCacheRecord> {

    void addBatch(@Param("list") List<MessageCacheRecord> list);

    /**
     * Filters only by containerId, so records written under one container id are read back only by
     * passing that same id.
     */
    List<MessageCacheRecord> loadMessage(@Param("containerId") String containerId);
}
