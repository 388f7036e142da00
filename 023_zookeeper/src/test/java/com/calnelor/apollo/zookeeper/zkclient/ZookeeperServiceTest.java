package com.calnelor.apollo.zookeeper.zkclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.calnelor.apollo.zookeeper.listener.AlterationListener;
import com.calnelor.apollo.zookeeper.listener.ZookeeperListener;
import com.calnelor.apollo.zookeeper.model.UIAInfoData;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * needs ZooKeeper on localhost:2181
 */
class ZookeeperServiceTest {

    private final ZookeeperService service = new ZookeeperService();

    private final String root = "/test-" + UUID.randomUUID();

    @AfterEach
    void clean() throws Exception {
        if (service.exists(root)) {
            service.deleteNode(root);
        }
    }

    @Test
    void createGetUpdateDeleteNode() throws Exception {
        String path = root + "/node";
        UIAInfoData data = new UIAInfoData();
        data.setSign("v1");
        assertEquals(0, service.createNode(path, data).getCode());
        assertEquals("node exists", service.createNode(path, data).getMsg());
        assertEquals("v1", ((UIAInfoData) service.getNodeData(path).getData()).getSign());

        data.setSign("v2");
        service.saveOrUpdateNodeData(path, data);
        assertEquals("v2", ((UIAInfoData) service.getNodeData(path).getData()).getSign());

        service.deleteNode(path);
        assertFalse(service.exists(path));
    }

    @Test
    void childListenerSeesNewChild() throws Exception {
        service.createNode(root);
        BlockingQueue<String> added = new LinkedBlockingQueue<>();
        service.addPathChildrenListener(root, new ZookeeperListener() {
            @Override
            public void childEvent(CuratorFramework client, PathChildrenCacheEvent event) {
                if (event.getType() == PathChildrenCacheEvent.Type.CHILD_ADDED) {
                    added.add(event.getData().getPath());
                }
            }
        });
        service.createTempNode(root + "/child");

        assertEquals(root + "/child", added.poll(10, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("child"), ZookeeperService.getNodeChilds(root));
    }

    @Test
    void nodeListenerSeesUpdatedData() throws Exception {
        UIAInfoData data = new UIAInfoData();
        data.setSign("v1");
        service.createNode(root, data);
        BlockingQueue<String> signs = new LinkedBlockingQueue<>();
        service.addNodeChangedListener(root, new AlterationListener() {
            @Override
            public void nodeChanged() throws Exception {
                signs.add(((UIAInfoData) service.getNodeData(root).getData()).getSign());
            }
        });
        data.setSign("v2");
        service.saveOrUpdateNodeData(root, data);

        assertEquals("v2", signs.poll(10, TimeUnit.SECONDS));
    }
}
