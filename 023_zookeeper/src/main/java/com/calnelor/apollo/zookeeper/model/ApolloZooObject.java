/*
 * Pairs a Curator client with a busy flag, so ZookeeperClient's pool can mark each entry as lent
 * out or free.
 */
package com.calnelor.apollo.zookeeper.model;

import java.io.Serializable;

import org.apache.curator.framework.CuratorFramework;

public class ApolloZooObject implements Serializable {

    public ApolloZooObject() {
    }

    public ApolloZooObject(CuratorFramework zooClient) {
        this.zooClient = zooClient;
    }

    public CuratorFramework getZooClient() {
        return zooClient;
    }

    /**
     * Unlike the constructor, this also starts the given client, so a null argument ends in a
     * NullPointerException.
     */
    public void setZooClient(CuratorFramework zooClient) {
        this.zooClient = zooClient;
        //start
        zooClient.start();
    }

    /**
     * 是否忙碌中
     */
    private boolean busy = false;

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    private CuratorFramework zooClient;

}
