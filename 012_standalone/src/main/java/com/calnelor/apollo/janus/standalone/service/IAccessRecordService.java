/*
 * Extends MyBatis-Plus IService for OwnAccessRecord rows. It adds batch insert, two paged queries,
 * and lookups by record id or by trace id and span id.
 */
package com.calnelor.apollo.janus.standalone.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.apollo.janus.standalone.dto.QOwnAccessRecordPageDTO;
import com.calnelor.apollo.janus.standalone.entity.OwnAccessRecord;
import com.calnelor.apollo.janus.standalone.utils.PageUtils;

import java.util.List;

public interface IAccessRecordService extends IService<OwnAccessRecord> {

    void addBatch(List<OwnAccessRecord> list);

    PageUtils queryPage(QOwnAccessRecordPageDTO dto);

    /**
     * Takes the same QOwnAccessRecordPageDTO as queryPage, so both paged views accept one filter
     * shape and return PageUtils.
     */
    PageUtils queryThirdPage(QOwnAccessRecordPageDTO dto);

    OwnAccessRecord queryRecordContent(String recordId);

    OwnAccessRecord queryRecordByTraceId(String traceId, String spanId);
}
