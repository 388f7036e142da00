/*
 * Maps BusinessStatics rows in tables named per call, adding a latest minute stamp lookup, batch
 * insert and time-range reads on top of the generic BaseMapper CRUD.
 */
package com.calnelor.apollo.janus.standalone.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.apollo.janus.standalone.entity.BusinessStatics;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface BusinessStaticsMapper extends BaseMapper<BusinessStatics> {

    String selectMaxYmdhm(@Param("tableName") String tableName);

    /**
     * The first argument is bound under the key tableName, so the statement sees it by that key
     * whatever its Java parameter is called.
     */
    void addBatch(@Param("tableName") String createdYmdhm, @Param("list") List<BusinessStatics> list);

    List<Map> selectStaticsWithTimeRange(@Param("tableName") String realTableName, @Param("startDateMinutes") String startDateMinutes, @Param("endDateMinutes") String endDateMinutes);
}
