package net.sourceforge.sizeof;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stands in for SizeOf (net.sourceforge.sizeof, a -javaagent library measuring deep sizes through
 * Instrumentation), which no public Maven repository serves.
 * Estimates the deep size by walking the object graph, for a 64-bit JVM with compressed references:
 * 12-byte object header, 16-byte array header, 4-byte references, 8-byte alignment.
 * Objects whose fields the JDK does not open (java.*) count their own fields; their contents are
 * reached through the public API (String, arrays, Collection, Map).
 */
public class SizeOf {

    private SizeOf() {
    }

    public static long deepSizeOf(Object obj) {
        IdentityHashMap<Object, Object> seen = new IdentityHashMap<>();
        Deque<Object> todo = new ArrayDeque<>();
        long size = 0;
        push(obj, seen, todo);
        while (!todo.isEmpty()) {
            Object o = todo.pop();
            Class<?> clazz = o.getClass();
            if (clazz.isArray()) {
                int len = Array.getLength(o);
                Class<?> type = clazz.getComponentType();
                size += align(16L + (long) len * fieldSize(type));
                if (!type.isPrimitive()) {
                    for (int i = 0; i < len; i++) {
                        push(Array.get(o, i), seen, todo);
                    }
                }
            } else if (o instanceof String) {
                String s = (String) o;
                boolean latin1 = s.chars().allMatch(c -> c < 256);
                size += align(24) + align(16L + (latin1 ? 1 : 2) * (long) s.length());
            } else {
                size += shallowSizeOf(clazz);
                if (o instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                        // 每个节点约32字节 + 桶中的引用
                        size += 36;
                        push(e.getKey(), seen, todo);
                        push(e.getValue(), seen, todo);
                    }
                } else if (o instanceof Collection) {
                    for (Object e : (Collection<?>) o) {
                        size += 4;
                        push(e, seen, todo);
                    }
                } else {
                    pushFields(o, seen, todo);
                }
            }
        }
        return size;
    }

    private static void push(Object o, IdentityHashMap<Object, Object> seen, Deque<Object> todo) {
        // Class 与枚举常量是共享对象，不计入
        if (o == null || o instanceof Class || o instanceof Enum || seen.put(o, o) != null) {
            return;
        }
        todo.push(o);
    }

    private static void pushFields(Object o, IdentityHashMap<Object, Object> seen, Deque<Object> todo) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive() || !f.trySetAccessible()) {
                    continue;
                }
                try {
                    push(f.get(o), seen, todo);
                } catch (IllegalAccessException e) {
                    // 无法读取的字段只计其引用大小
                }
            }
        }
    }

    private static long shallowSizeOf(Class<?> clazz) {
        long size = 12;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    size += fieldSize(f.getType());
                }
            }
        }
        return align(size);
    }

    private static int fieldSize(Class<?> type) {
        if (type == long.class || type == double.class) {
            return 8;
        }
        if (type == int.class || type == float.class) {
            return 4;
        }
        if (type == short.class || type == char.class) {
            return 2;
        }
        if (type == byte.class || type == boolean.class) {
            return 1;
        }
        return 4;
    }

    private static long align(long size) {
        return (size + 7) / 8 * 8;
    }
}
