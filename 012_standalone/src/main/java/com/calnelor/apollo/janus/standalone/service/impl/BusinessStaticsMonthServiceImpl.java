package com.calnelor.apollo.janus.standalone.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.apollo.janus.standalone.entity.BusinessStaticsMonth;
import com.calnelor.apollo.janus.standalone.mapper.BusinessStaticsMonthMapper;
import com.calnelor.apollo.janus.standalone.service.IBusinessStaticsMonthService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 月统计明细表 服务实现类
 * </p>
 *
 */
@Service
public class BusinessStaticsMonthServiceImpl extends ServiceImpl<BusinessStaticsMonthMapper, BusinessStaticsMonth> implements IBusinessStaticsMonthService {

}
