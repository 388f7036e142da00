/*
 * Exposes BaseMapper's generic CRUD for SalesInvoiceMainEntity; MyBatis builds the implementation
 * because of @Mapper.
 */
package com.calnelor.local.crc.commons.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.crc.commons.domain.SalesInvoiceMainEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SalesInvoiceMainMapper extends BaseMapper<SalesInvoiceMainEntity> {

}
