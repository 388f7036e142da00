package com.calnelor.local.base.redis.expired;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.listener.KeyExpirationEventMessageListener;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;

/**
 * Redis 键过期通知(keyspace notifications, 没开时按 Ex 打开) -> RedisKeyExpiredEvent
 */
@Configuration
public class XRedisKeyExpiredConfiguration {

    @Bean
    public RedisMessageListenerContainer redisMessageListenerContainer(RedisConnectionFactory connectionFactory) {
        RedisMessageListenerContainer container = new RedisMessageListenerContainer();
        container.setConnectionFactory(connectionFactory);
        return container;
    }

    @Bean
    public KeyExpirationEventMessageListener keyExpirationEventMessageListener(RedisMessageListenerContainer container) {
        KeyExpirationEventMessageListener listener = new KeyExpirationEventMessageListener(container);
        listener.setKeyspaceNotificationsConfigParameter("Ex");
        return listener;
    }
}
