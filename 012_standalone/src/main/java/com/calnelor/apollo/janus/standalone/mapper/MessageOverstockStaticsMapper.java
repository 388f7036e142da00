/*
 * Batch-inserts MessageOverstockStatics rows and reads them back for a time window, with no
 * table-name parameter, so it uses one fixed table set by its statements.
 */
package com.calnelor.apollo.janus.standalone.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.apollo.janus.standalone.entity.MessageOverstockStatics;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface MessageOverstockStaticsMapper extends BaseMapper<MessageOverstockStatics> {

    void addBatch(@Param("list") List<MessageOverstockStatics> forwardOverstockStaticss);

    /**
     * The time bounds are passed as strings, so their format must match the stored values the
     * statement compares.
     */
    List<MessageOverstockStatics> statics(@Param("startTime") String startTime,@Param("endTime") String endTime);
}
