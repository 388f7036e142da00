/*
 * Converts objects to and from byte arrays with standard Java serialization for a ZkClient. On the
 * way back in, a class filter backed by MsgUtils.isAllowedClass is applied, and I/O failures in
 * both directions become unchecked RuntimeExceptions that carry only the original message.
 */
package com.calnelor.apollo.zookeeper.serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import com.calnelor.apollo.utils.MsgUtils;

import org.I0Itec.zkclient.serialize.ZkSerializer;

public class JavaSerializer implements ZkSerializer {
    @Override
    public byte[] serialize(Object obj) {
        try {
            try (ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream()) {
                try (ObjectOutput objectOutput = new ObjectOutputStream(arrayOutputStream)) {
                    objectOutput.writeObject(obj);
                    // Flushing pushes the stream's buffered block data into the array, so
                    // toByteArray sees the complete output.
                    objectOutput.flush();
                    return arrayOutputStream.toByteArray();
                }
            }
        } catch (IOException e) {
            // The original exception is not attached as a cause, so only its message survives.
            throw new RuntimeException("JAVA serialize error " + e.getMessage());
        }
    }

    @Override
    public Object deserialize(byte[] bytes) {
        try {
            try (ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(bytes)) {
                // The constructor reads the stream header, so an empty array fails here with an
                // IOException.
                try (ObjectInputStream input = new ObjectInputStream(arrayInputStream)) {
                    // 只反序列化允许的包内的类
                    input.setObjectInputFilter(info -> info.serialClass() == null || MsgUtils.isAllowedClass(info.serialClass().getName())
                            ? ObjectInputFilter.Status.UNDECIDED : ObjectInputFilter.Status.REJECTED);
                    // A rejected class makes readObject throw InvalidClassException, which is
                    // caught below as an IOException.
                    return input.readObject();
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException("JAVA deSerialize error " + e.getMessage());
        }
    }
}
