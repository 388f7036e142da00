/*
 * Maps a string key to one of a set of MongoDB node names through one shared ConsistentHash, built
 * with a HashFunction and the value 3. Callers get the shared instance, call init with a non-empty
 * node set, then call getNode for each key.
 */
package com.calnelor.apollo.utils;

import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsistentMongoDBHashUtil {

    private ConsistentHash<String> consistentHash = null;

    private static Logger logger = LoggerFactory.getLogger(ConsistentMongoDBHashUtil.class);

    private static ConsistentMongoDBHashUtil consistentMongoDBHashUtil = null;

    public static ConsistentMongoDBHashUtil getInstance() {

        if (null == consistentMongoDBHashUtil) {
            synchronized (ConsistentMongoDBHashUtil.class) {
                if (null == consistentMongoDBHashUtil) {
                    consistentMongoDBHashUtil = new ConsistentMongoDBHashUtil();
                }
            }
        }

        return consistentMongoDBHashUtil;
    }

    /**
     * A null or empty set leaves consistentHash as it was; until a non-empty init has run it is
     * null, and getNode throws NullPointerException.
     */
    public void init(Set<String> mongoDBNodes) {
        if (CollectionUtils.isNotEmpty(mongoDBNodes)) {
            consistentHash = new ConsistentHash<>(new HashFunction(), 3, mongoDBNodes);
        }
    }

    public String getNode(String key) {
        return consistentHash.get(key);
    }
}
