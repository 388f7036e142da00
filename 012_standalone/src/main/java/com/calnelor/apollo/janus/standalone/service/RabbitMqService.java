/*
 * Declares one no-argument refreshRabbit call that returns nothing.
 */
package com.calnelor.apollo.janus.standalone.service;

public interface RabbitMqService {

    void refreshRabbit();
}
