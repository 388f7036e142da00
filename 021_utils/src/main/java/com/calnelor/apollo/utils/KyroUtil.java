package com.calnelor.apollo.utils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Base64;

/**
 * kryo 序列化为 Base64 字符串及反序列化（Kryo 非线程安全，每线程一个）
 */
public class KyroUtil {

    private static final ThreadLocal<Kryo> KRYO = ThreadLocal.withInitial(() -> {
        Kryo kryo = new Kryo();
        kryo.setRegistrationRequired(false);
        return kryo;
    });

    public static String serializationObject(Object obj) {
        Output output = new Output(256, -1);
        KRYO.get().writeClassAndObject(output, obj);
        return Base64.getEncoder().encodeToString(output.toBytes());
    }

    public static <T> T deserializationObject(String data, Class<T> clazz) {
        return clazz.cast(KRYO.get().readClassAndObject(new Input(Base64.getDecoder().decode(data))));
    }
}
