/*
 * Stores MessageOverstockRecord rows in batches, then reads and removes them by a time window
 * given as start and end strings.
 */
package com.calnelor.apollo.janus.standalone.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.apollo.janus.standalone.entity.MessageOverstockRecord;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface MessageOverstockRecordMapper extends BaseMapper<MessageOverstockRecord> {

    void addBatch(@Param("list") List<MessageOverstockRecord> overstockRecords);

    List<MessageOverstockRecord> statics(@Param("startTime") String startTime, @Param("endTime") String endTime);

    /**
     * Uses the same startTime and endTime keys as statics, so a window can be read and then
     * removed with identical bounds.
     */
    void removeBatchData(@Param("startTime") String startTime, @Param("endTime") String endTime);
}
