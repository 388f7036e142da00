/*
 * Wraps ZooKeeper node operations through Curator: each method borrows a CuratorFramework from
 * ZookeeperClient.fetchOne(), performs one create, read, update, delete, children or watch call,
 * and hands the client back through revertOssClient in a finally block, so the client is returned
 * on success and on error alike. Node payloads are turned into bytes by the serializer held on
 * ZookeeperClient, and getNodeData reverses that. saveOrUpdateNodeData relies on existOrCreate to
 * make sure the node and its ancestors exist before writing. Results come back as ZooResponse
 * values, while most unexpected ZooKeeper errors are thrown to the caller.
 */
package com.calnelor.apollo.zookeeper.zkclient;

import com.calnelor.apollo.zookeeper.model.ZooResponse;
import com.calnelor.apollo.zookeeper.model.ZookeeperData;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.data.Stat;

public class ZookeeperService {

    public boolean exists(String path) throws Exception {

        // Kept outside the try so the finally block can see it; it stays null if fetchOne throws,
        // and nothing is handed back in that case.
        CuratorFramework zooClient = null;

        try {
            zooClient = ZookeeperClient.getInstance().fetchOne();
            Stat stat = zooClient.checkExists().forPath(path);
            // A null Stat means the node is absent.
            return null != stat;
        } finally {
            if (null != zooClient) {
                ZookeeperClient.getInstance().revertOssClient(zooClient);
            }
        }
    }

    public ZooResponse createNode(String path, ZookeeperData data) throws Exception {

        CuratorFramework zooClient = null;

        try {
            zooClient = ZookeeperClient.getInstance().fetchOne();
            byte[] da = ZookeeperClient.getInstance().zkSerializer.serialize(data);
            // Missing ancestors are created first, so "/a/b" can be created even when "/a" does
            // not exist yet.
            zooClient.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT).forPath(path, da);
        } catch (KeeperException.NodeExistsException e) {
            return ZooResponse.err("node exists");
        } finally {
            if (null != zooClient) {
                ZookeeperClient.getInstance().revertOssClient(zooClient);
            }
        }
        return ZooResponse.ok();
    }

    public ZooResponse createNode(String path) throws Exception {

        CuratorFramework zooClient = null;

        try {
            zooClient = ZookeeperClient.getInstance().fetchOne();
            zooClient.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT).forPath(path);
        } catch (KeeperException.NodeExistsException e) {
            return ZooResponse.err("node exists");
        } finally {
            if (null != zooClient) {
                ZookeeperClient.getInstance().revertOssClient(zooClient);
            }
        }
        return ZooResponse.ok();
    }

    /**
     * Swallows every exception and reports it as false, so callers learn only whether the path
     * exists at the end, not why it failed.
     */
    public Boolean existOrCreate(String path) {

        CuratorFramework zooClient = null;

        try {
            zooClient = ZookeeperClient.getInstance().fetchOne();
            Stat stat = zooClient.checkExists().forPath(path);
            //如果节点没有创建，先创建节点
            if (null == stat) {
                // For "/a/b/c" the split gives "", "a", "b" and "c"; skipping the blank entry, the
                // loop checks and creates "/a", then "/a/b", then "/a/b/c". Doubled or trailing
                // slashes add blank entries that are skipped the same way.
                String[] paths = path.split("/");
                StringBuilder pathSb = new StringBuilder();
                for (String p : paths) {
                    if (StringUtils.isNoneBlank(p)) {
                        pathSb.append("/").append(p);
                        stat = zooClient.checkExists().forPath(pathSb.toString());
                        if (null == stat) {
                            try {
                                zooClient.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT).forPath(pathSb.toString());
                            } catch (KeeperException.NodeExistsException ignored) {
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (null != zooClient) {
                ZookeeperClient.getInstance().revertOssClient(zooClient);
            }
        }

    }


    public ZooResponse createTempNode(String path) throws Exception {

        CuratorFramework zooClient = null;
        try {
            zooClient = ZookeeperClient.getInstance().fetchOne();
            // An ephemeral node is removed by ZooKeeper when the session of the client that
            // created it ends, and it cannot have children.
            zooClient.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL).forPath(path);
        } catch (KeeperException.NodeExistsException e) {
            return ZooResponse.err("node exists");
        } finally {
            if (null != zooClient) {
                ZookeeperClient.getInstance().revertOssClient(zooClient);
            }
        }
        return ZooResponse.ok();
    }

    public ZooResponse createTempNode(String path, ZookeeperData data) throws Exception {

        CuratorFramework zooClient = null;
        try {
            zooClient = ZookeeperClient.getInstance().fetchOne();
            byte[] da = ZookeeperClient.getInstance().zkSerializer.serialize(data);
            zooClient.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL).forPath(path, da);
        } catch (KeeperException.NodeExistsException e) {
            return ZooResponse.err("node exists");
        } finally {
            if (null != zooClient) {
                ZookeeperClient.getInstance().revertOssClient(zooClient);
            }
        }
        return ZooResponse.ok();
    }

    public ZooResponse saveOrUpdateNodeData(String path, ZookeeperData data) throws Exception {

        CuratorFramework zooClient = null;
        try {
            zooClient = ZookeeperClient.getInstance().fetchOne();
            byte[] da = ZookeeperClient.getInstance().zkSerializer.serialize(data);
            // existOrCreate borrows its own client while this one is still held, so two clients
            // are out at once during this call.
            if (!existOrCreate(path)) {
                return ZooResponse.err("create node failed");
            }
            // setData overwrites the whole payload and bumps the node version; no version is
            // passed, so the write succeeds whatever the current version is.
            zooClient.setData().forPath(path, da);
        } finally {
            if (null != zooClient) {
                ZookeeperClient.getInstance().revertOssClient(zooClient);
            }
        }
        return ZooResponse.ok();
    }

    /**
     * Same steps as the ZookeeperData overload, but any object is accepted and passed to the
     * serializer.
     */
    public ZooResponse saveOrUpdateNodeData(String path, Object data) throws Exception {

        CuratorFramework zooClient = null;
        try {

            zooClient = ZookeeperClient.getInstance().fetchOne();
            byte[] da = ZookeeperClient.getInstance().zkSerializer.serialize(data);
            if (!existOrCreate(path)) {
                return ZooResponse.err("create node failed");
            }
            zooClient.setData().forPath(path, da);
        } finally {
            if (null != zooClient) {
                ZookeeperClient.getInstance().revertOssClient(zooClient);
            }
        }
        return ZooResponse.ok();
    }

    public ZooResponse getNodeData(String path) throws Exception {

        CuratorFramework zooClient = null;
        try {
            zooClient = ZookeeperClient.getInstance().fetchOne();
            // A node that exists but was created without data yields a zero-length array here,
            // which becomes the "data is empty" error rather than a deserialization attempt; a
            // missing node throws instead.
            byte[] content = zooClient.getData().forPath(path);
            if (content.length > 0) {
                return ZooResponse.ok("success", ZookeeperClient.getInstance().zkSerializer.deserialize(content));
            } else {
                return ZooResponse.err("data is empty");
            }
        } finally {
            if (null != zooClient) {
                ZookeeperClient.getInstance().revertOssClient(zooClient);
            }
        }
    }

    public ZooResponse deleteNode(String path) throws Exception {

        CuratorFramework zooClient = null;
        try {
            zooClient = ZookeeperClient.getInstance().fetchOne();
            // Removes the whole subtree under the path; deleting a path that does not exist throws
            // to the caller.
            zooClient.delete().deletingChildrenIfNeeded().forPath(path);
        } finally {

            if (null != zooClient) {
                ZookeeperClient.getInstance().revertOssClient(zooClient);
            }
        }
        return ZooResponse.ok();
    }

    public static List<String> getNodeChilds(String nodePath) throws Exception {
        CuratorFramework zooClient = null;

        try {
            zooClient = ZookeeperClient.getInstance().fetchOne();
            // sync makes the connected server catch up with the leader before the children are
            // read, so recently created children are visible here; getChildPath skips this step.
            zooClient.sync().forPath(nodePath);
            // The list holds child names relative to nodePath, not full paths.
            return zooClient.getChildren().forPath(nodePath);
        } finally {
            if (null != zooClient) {
                ZookeeperClient.getInstance().revertOssClient(zooClient);
            }
        }
    }

    public ZooResponse addPathChildrenListener(String path, PathChildrenCacheListener listener) throws Exception {
        CuratorFramework zooClient = null;
        try {
            zooClient = ZookeeperClient.getInstance().fetchOne();
            // The final argument asks the cache to keep each child's data, so events for added and
            // updated children carry their payloads.
            PathChildrenCache cache = new PathChildrenCache(zooClient, path, true);
            // POST_INITIALIZED_EVENT loads the existing children in the background and then sends
            // an INITIALIZED event once that first load is done.
            cache.start(PathChildrenCache.StartMode.POST_INITIALIZED_EVENT);
            cache.getListenable().addListener(listener);
        } finally {
            if (null != zooClient) {
                ZookeeperClient.getInstance().revertOssClient(zooClient);
            }
        }
        return ZooResponse.ok();
    }

    public List<String> getChildPath(String path) throws Exception {
        CuratorFramework zooClient = null;
        try {
            zooClient = ZookeeperClient.getInstance().fetchOne();
            // Returns the children as the connected server currently sees them, without a prior
            // sync.
            return zooClient.getChildren().forPath(path);
        } finally {
            if (null != zooClient) {
                ZookeeperClient.getInstance().revertOssClient(zooClient);
            }
        }
    }


    public ZooResponse addNodeChangedListener(String path, NodeCacheListener listener) throws Exception {
        CuratorFramework zooClient = null;
        try {
            zooClient = ZookeeperClient.getInstance().fetchOne();
            // The false argument marks the node data as not compressed.
            NodeCache cache = new NodeCache(zooClient, path, false);
            // Passing true loads the node's current state before start returns, so that initial
            // state is not reported to the listener as a change; the listener hears only later
            // changes.
            cache.start(true);
            cache.getListenable().addListener(listener);

        } finally {
            if (null != zooClient) {
                ZookeeperClient.getInstance().revertOssClient(zooClient);
            }
        }
        return ZooResponse.ok();
    }
}
