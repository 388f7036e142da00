/*
 * Holds state common to message types: mobile numbers to mention, an at-all flag and a token, with
 * the first two marked @JsonIgnore.
 */
package com.calnelor.apollo.logger.mlogger.dding;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public abstract class BaseMessage implements Message {

    @JsonIgnore
    protected List<String> atMobiles = Lists.newArrayList();
    @JsonIgnore
    protected Boolean isAtAll = false;
    protected String token;

    public boolean isAtAll() {
        return isAtAll;
    }

    public void setIsAtAll(boolean isAtAll) {
        this.isAtAll = isAtAll;
    }

    public void addMobile(String mobile) {
        atMobiles.add(mobile);
    }

    /**
     * False for an empty list, true once addMobile has added any entry.
     */
    public boolean hasMobiles() {
        return CollectionUtils.isNotEmpty(atMobiles);
    }

    public void setToken(String token) {
        this.token = token;
    }
}
