/*
 * Declares keyed insert, select, update and delete operations for entry name match records, plus a
 * filtered list query.
 */
package com.calnelor.apollo.components.zkh.mapper;

import com.calnelor.apollo.components.zkh.bean.EntryNameMatch;

import java.util.List;
import java.util.Map;

public interface EntryNameMatchMapper {
    int deleteByPrimaryKey(Integer id);

    int insert(EntryNameMatch record);

    int insertSelective(EntryNameMatch record);

    EntryNameMatch selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(EntryNameMatch record);

    int updateByPrimaryKey(EntryNameMatch record);

    /**
     * Criteria come in a raw Map, so the compiler does not check the key names or value types it
     * receives.
     */
    List<EntryNameMatch> queryList(Map map);
}
