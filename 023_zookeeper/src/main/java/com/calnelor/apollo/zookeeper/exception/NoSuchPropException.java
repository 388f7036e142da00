/*
 * Unchecked exception; ZookeeperClient throws it when janus.zoo.urls is blank.
 */
package com.calnelor.apollo.zookeeper.exception;

public class NoSuchPropException extends RuntimeException {

    public NoSuchPropException() {}

    public NoSuchPropException(String message) {
        super(message);
    }
}
