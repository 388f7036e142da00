package com.calnelor.local.land.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.land.entity.CompareBillInvoice;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 业务单-选票 Mapper 接口
 * </p>
 */
@Mapper
public interface CompareBillInvoiceMapper extends BaseMapper<CompareBillInvoice> {
}
