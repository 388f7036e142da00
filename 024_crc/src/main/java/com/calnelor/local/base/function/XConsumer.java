package com.calnelor.local.base.function;

import java.io.Serializable;
import java.util.function.Consumer;

/**
 * 可序列化的 Consumer, 用于从方法引用取出实现类与方法名
 */
@FunctionalInterface
public interface XConsumer<T> extends Consumer<T>, Serializable {
}
