package com.calnelor.apollo.janus.standalone.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.apollo.janus.standalone.entity.MessageOverstockStatics;

import java.util.Map;

/**
 * Two parallel counter families, suffixed Mq and Db, each with increment, decrement, size and
 * whole-map reads. The Integer returns are boxed, so callers that unbox them should allow for
 * null.
 */
public interface IMessageOverstockStaticsService extends IService<MessageOverstockStatics> {

    /**
     * 堆积消息加1
     *
     * @param key
     */
    Integer increaseMq(String key);

    /**
     * 堆积消息减1
     *
     * @param key
     */
    Integer decreaseMq(String key);

    /**
     * 堆积消息大小
     *
     * @return
     */
    Integer overstockSizeMq(String key);

    /**
     * 堆积消息map
     *
     * @return
     */
    Map<String, Integer> overstockStaticsMapMq();

    /**
     * 堆积消息加1
     *
     * @param key
     */
    Integer increaseDb(String key);

    /**
     * 堆积消息减1
     *
     * @param key
     */
    Integer decreaseDb(String key);

    /**
     * 堆积消息大小
     *
     * @return
     */
    Integer overstockSizeDb(String key);

    /**
     * 堆积消息map
     *
     * @return
     */
    Map<String, Integer> overstockStaticsMapDb();
}
