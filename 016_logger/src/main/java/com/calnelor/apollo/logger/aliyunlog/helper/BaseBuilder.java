/*
 * Builder contract: build returns a new value filled in by setValue.
 */
package com.calnelor.apollo.logger.aliyunlog.helper;

public abstract class BaseBuilder<ValueType> {


    public abstract ValueType build();

    protected abstract void setValue(ValueType t);
}
