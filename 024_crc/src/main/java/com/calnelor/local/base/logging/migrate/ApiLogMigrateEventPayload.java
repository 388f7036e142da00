package com.calnelor.local.base.logging.migrate;

import com.calnelor.local.base.logging.domain.ApiLogEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 调用日志转统计记录的事件: 第一个支持该日志的监听者设置 handleClass 和转换结果 resultEntity
 */
@Getter
@Setter
public class ApiLogMigrateEventPayload {

    private final ApiLogEntity apiLogEntity;

    private Class<?> handleClass;

    private Object resultEntity;

    public ApiLogMigrateEventPayload(ApiLogEntity apiLogEntity) {
        this.apiLogEntity = apiLogEntity;
    }

    public boolean isHandled() {
        return handleClass != null;
    }
}
