/*
 * Declares the service for bill upload request records, adding a lookup of one record by sales
 * bill number.
 */
package com.calnelor.local.crc.commons.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.local.crc.commons.domain.StatBillUploadRequestEntity;

public interface StatBillUploadRequestService extends IService<StatBillUploadRequestEntity> {

    StatBillUploadRequestEntity queryBySalesbillNo(String salesbillNo);
}
