package com.calnelor.apollo.zookeeper.zkclient;

import com.calnelor.apollo.zookeeper.listener.AlterationListener;
import com.calnelor.apollo.zookeeper.listener.ZookeeperListener;
import com.calnelor.apollo.zookeeper.model.UIAInfoData;

import java.util.Collections;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;

/**
 * 示例：ZookeeperService 对本机 ZooKeeper（zoo.properties：localhost:2181，命名空间 janus-test）
 */
public class ZookeeperExample {

    public static void main(String[] args) throws Exception {
        ZookeeperService service = new ZookeeperService();
        String root = "/example/uia";
        // 上次运行后 PathChildrenCache 会重建被删的节点
        if (service.exists("/example")) {
            service.deleteNode("/example");
        }
        UIAInfoData data = new UIAInfoData();
        data.setSign("v1");
        System.out.println("createNode: " + service.createNode(root, data) + ", again: " + service.createNode(root, data));
        System.out.println("exists: " + service.exists(root) + ", getNodeData: " + service.getNodeData(root));

        service.addNodeChangedListener(root, new AlterationListener() {
            @Override
            public void nodeChanged() throws Exception {
                System.out.println("node changed: " + service.getNodeData(root));
            }
        });
        service.addPathChildrenListener(root, new ZookeeperListener() {
            @Override
            public void childEvent(CuratorFramework client, PathChildrenCacheEvent event) {
                System.out.println("child event: " + event.getType() + (event.getData() == null ? "" : " " + event.getData().getPath()));
            }
        });
        Thread.sleep(1000);

        data.setSign("v2");
        System.out.println("saveOrUpdateNodeData: " + service.saveOrUpdateNodeData(root, data));
        System.out.println("saveOrUpdateNodeData(Object) on a new path: " + service.saveOrUpdateNodeData(root + "/projects/p1", (Object) Collections.singletonList("p1")));
        System.out.println("createTempNode: " + service.createTempNode(root + "/client1") + ", with data: " + service.createTempNode(root + "/client2", data));
        Thread.sleep(1000);
        System.out.println("getNodeChilds: " + ZookeeperService.getNodeChilds(root) + ", getChildPath: " + service.getChildPath(root + "/projects"));
        System.out.println("existOrCreate: " + service.existOrCreate("/example/other/a"));

        service.deleteNode(root + "/client1");
        Thread.sleep(1000);
        System.out.println("deleteNode: " + service.deleteNode("/example") + ", exists: " + service.exists(root));
        // 连接池监控 Timer 与监听线程不会自行结束
        System.exit(0);
    }
}
