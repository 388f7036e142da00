package com.calnelor.apollo.client.base.upgrade;

/**
 * @desc 状态
 */
public enum ClientState {

    /**
     * @desc 初始化
     */
    INITIALIZE,
    /**
     * @desc  启动
     */
    START,

    /**
     * @desc  停止
     */
    STOP,
    /**
     * @desc 正在升级
     */
    UPDATING

}
