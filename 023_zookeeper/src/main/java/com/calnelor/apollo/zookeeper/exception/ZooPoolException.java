/*
 * Unchecked exception; ZookeeperClient.fetchOne throws it when no client can be lent.
 */
package com.calnelor.apollo.zookeeper.exception;

public class ZooPoolException extends RuntimeException {

    public ZooPoolException() {}

    public ZooPoolException(String message) {
        super(message);
    }
}
