package com.calnelor.apollo.logger.mlogger.dding;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * Shared at-target settings; atMobiles starts as an empty list, so hasMobiles is false until a
 * number is added.
 */
public abstract class BaseMessage implements Message {

    /**
     * {
     *         "isAtAll": false,
     *         "atMobiles":[
     *             "138xxxxxxxx"
     *         ]
     *     }
     */
    protected List<String> atMobiles = Lists.newArrayList();
    protected boolean isAtAll = false;

    /**
     * 是否 At all
     *
     * @return 是 or 否
     */
    public boolean isAtAll() {
        return isAtAll;
    }

    /**
     * 是否 At all
     *
     * @param isAt 是 or 否
     */
    public void setIsAtAll(final boolean isAt) {
        isAtAll = isAt;
    }

    /**
     * @param mobile 需要 at 的电话号码
     */
    public void addMobile(final String mobile) {
        // Numbers are not checked for duplicates, so adding the same one twice keeps both.
        atMobiles.add(mobile);
    }

    /**
     * @return 是否已经添加电话号码
     */
    public boolean hasMobiles() {
        return CollectionUtils.isNotEmpty(atMobiles);
    }
}
