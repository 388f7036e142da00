package com.calnelor.apollo.logger.mlogger.dding;

/**
 * 消息接口
 */
public interface Message{

    /**
     * @return json字符串
     */
    public String toJsonString();
}
