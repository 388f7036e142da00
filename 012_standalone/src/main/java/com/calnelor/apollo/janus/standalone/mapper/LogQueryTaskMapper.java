/*
 * Manages LogQueryTask rows in the entity's fixed table: batch insert, removal by an expiry time,
 * and lookup of tasks for a project code and local address.
 */
package com.calnelor.apollo.janus.standalone.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.apollo.janus.standalone.entity.LogQueryTask;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface LogQueryTaskMapper extends BaseMapper<LogQueryTask> {


    void addBatch(@Param("tasks") List<LogQueryTask> tasks);

    void deleteExpireTask(@Param("expireTime") String expireTime);

    /**
     * Takes no parameters, so the rows it removes are chosen entirely inside its statement.
     */
    void deleteExpireDownLoad();

    /**
     * The second argument is bound under the key address, not localAddress.
     */
    List<LogQueryTask> queryTasks(@Param("projectCode") String projectCode, @Param("address") String localAddress);
}
