package com.calnelor.apollo.zookeeper.listener;

import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;

/**
 * @Description: zk 监听
 * 有了Curator推出的PathChildrenCache，可以对子节点进行事件监听。
 * PathChildrenCache缓存原理是构造器缓存传入的节点local，并对该节点进行watch，
 * 在添加了监听器后，对local的子节点进行缓存，并对这些子节点进行watch
 */
public abstract class ZookeeperListener implements PathChildrenCacheListener {

}
