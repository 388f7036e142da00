package com.calnelor.local.base.logging.repush;

import com.calnelor.local.base.logging.domain.ApiLogEntity;
import com.calnelor.local.base.util.XResult;

import java.util.function.Predicate;

/**
 * 按调用日志重新推送; test 判断是否处理该日志
 */
public interface ApiLogRepusher extends Predicate<ApiLogEntity> {

    XResult repush(ApiLogEntity apiLogEntity);
}
