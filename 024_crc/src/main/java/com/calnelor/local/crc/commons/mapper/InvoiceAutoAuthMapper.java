/*
 * Gives InvoiceAutoAuthRequest rows the generic BaseMapper insert, select, update and delete
 * calls; @Mapper registers it with MyBatis.
 */
package com.calnelor.local.crc.commons.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.crc.openapi.domain.InvoiceAutoAuthRequest;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface InvoiceAutoAuthMapper extends BaseMapper<InvoiceAutoAuthRequest> {

}
