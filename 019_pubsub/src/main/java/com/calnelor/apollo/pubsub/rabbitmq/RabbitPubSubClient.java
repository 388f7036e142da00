package com.calnelor.apollo.pubsub.rabbitmq;

public class RabbitPubSubClient {

}
