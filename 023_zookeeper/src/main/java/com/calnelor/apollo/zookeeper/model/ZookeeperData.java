/*
 * Empty Serializable base class extended by the zookeeper data models.
 */
package com.calnelor.apollo.zookeeper.model;

import java.io.Serializable;

public class ZookeeperData implements Serializable {

}
