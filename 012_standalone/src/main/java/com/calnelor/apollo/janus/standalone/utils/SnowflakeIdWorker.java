package com.calnelor.apollo.janus.standalone.utils;

import cn.hutool.core.util.IdUtil;

/**
 * 雪花算法 id（19 位以内的数字串），常接在 yyyyMMdd 之后作为记录 id
 */
public class SnowflakeIdWorker {

    public static String getId() {
        return IdUtil.getSnowflakeNextIdStr();
    }
}
