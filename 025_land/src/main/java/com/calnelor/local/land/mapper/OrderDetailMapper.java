package com.calnelor.local.land.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.land.entity.OrderDetail;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 业务单-明细 Mapper 接口
 * </p>
 */
@Mapper
public interface OrderDetailMapper extends BaseMapper<OrderDetail> {
}
