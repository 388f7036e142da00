package com.calnelor.local.base.logging.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.base.logging.domain.ApiLogEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ApiLogMapper extends BaseMapper<ApiLogEntity> {
}
