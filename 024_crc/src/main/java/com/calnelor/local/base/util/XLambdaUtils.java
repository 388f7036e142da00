package com.calnelor.local.base.util;

import com.calnelor.local.base.function.XConsumer;
import com.calnelor.local.base.function.XFunction;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;

/**
 * 取可序列化 lambda 的 SerializedLambda (实现类与方法名)
 */
public class XLambdaUtils {

    public static SerializedLambda resolveFunction(XFunction<?, ?> function) throws ReflectiveOperationException {
        return resolve(function);
    }

    public static SerializedLambda resolveConsumer(XConsumer<?> consumer) throws ReflectiveOperationException {
        return resolve(consumer);
    }

    private static SerializedLambda resolve(Object lambda) throws ReflectiveOperationException {
        Method writeReplace = lambda.getClass().getDeclaredMethod("writeReplace");
        writeReplace.setAccessible(true);
        return (SerializedLambda) writeReplace.invoke(lambda);
    }
}
