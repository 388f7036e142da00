package com.calnelor.local.base.function;

import java.io.Serializable;
import java.util.function.Function;

/**
 * 可序列化的 Function, 用于从方法引用取出实现类与方法名
 */
@FunctionalInterface
public interface XFunction<T, R> extends Function<T, R>, Serializable {
}
