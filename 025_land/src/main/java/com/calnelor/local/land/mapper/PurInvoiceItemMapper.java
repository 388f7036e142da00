package com.calnelor.local.land.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.land.entity.PurInvoiceItem;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 发票明细 Mapper 接口
 * </p>
 */
@Mapper
public interface PurInvoiceItemMapper extends BaseMapper<PurInvoiceItem> {
}
