/*
 * Unchecked exception; ZookeeperClient.getInstance throws it when janus.zoo.enable reads false.
 */
package com.calnelor.apollo.zookeeper.exception;

public class ZooException extends RuntimeException {

    public ZooException() {}

    public ZooException(String message) {
        super(message);
    }
}
