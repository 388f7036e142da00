/*
 * Contract for publishing a text message under a queue or routing name, and closing.
 */
package com.calnelor.apollo.janus.standalone.model;

public interface MqProducer {
    boolean sendMsg(String queueName, String value);

    void colse();
}
