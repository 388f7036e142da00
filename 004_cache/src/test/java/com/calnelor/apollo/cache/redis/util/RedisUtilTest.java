package com.calnelor.apollo.cache.redis.util;

import com.calnelor.apollo.cache.Type;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 需要本机 Redis（localhost:6379，见 redis.properties）
 */
class RedisUtilTest {

    private final RedisUtil redis = RedisUtil.getInstance(Type.IN);

    @Test
    void expireGetDelete() {
        String key = "test_" + UUID.randomUUID();
        redis.expire(key, "{\"msgId\":\"1\"}", 3);
        assertEquals("{\"msgId\":\"1\"}", redis.get(key));
        try (Jedis jedis = new Jedis("localhost", 6379)) {
            long ttl = jedis.ttl(key + "_Key");
            assertTrue(ttl > 0 && ttl <= 3, "ttl " + ttl);
        }

        redis.delete(key);
        assertNull(redis.get(key));

        // 过期时间不大于0时不写入
        redis.expire(key, "v", 0);
        assertNull(redis.get(key));
    }

    @Test
    void distributedLock() {
        String lockKey = "lock_" + UUID.randomUUID();
        assertTrue(redis.tryGetLock(lockKey, "owner1", 5));
        try (Jedis jedis = new Jedis("localhost", 6379)) {
            long pttl = jedis.pttl(lockKey);
            assertTrue(pttl > 4000 && pttl <= 5000, "pttl " + pttl);
        }
        assertFalse(redis.tryGetLock(lockKey, "owner2", 5));
        // 只有持有者能释放
        assertFalse(redis.releaseDistributedLock(lockKey, "owner2"));
        assertTrue(redis.releaseDistributedLock(lockKey, "owner1"));
        assertTrue(redis.tryGetLock(lockKey, "owner2", 5));
        assertTrue(redis.releaseDistributedLock(lockKey, "owner2"));
    }
}
