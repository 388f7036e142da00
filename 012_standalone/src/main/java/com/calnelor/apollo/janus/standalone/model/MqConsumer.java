/*
 * Contract for pulling text messages from a queue, acknowledging them by delivery tag, and
 * closing.
 */
package com.calnelor.apollo.janus.standalone.model;

public interface MqConsumer {
    String poll();

    void ack(long deliveryTag);

    void colse();
}
