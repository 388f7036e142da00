package com.calnelor.apollo.persistent;

import com.calnelor.apollo.config.MongoDBConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.persistent.nosql.MongoDBClient;
import com.calnelor.apollo.persistent.nosql.dao.MongoDBDao;

import java.util.HashMap;
import java.util.Map;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * MongoDBDao 按请求名存取 SealedMessage：MongoDB 协议由进程内的 mongo-java-server 提供，
 * 起在 mongodb.properties 的主库地址上
 */
public class MongoExample {

    public static void main(String[] args) throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind(MongoDBConfig.getConfig().getProperty("mongodb.master.host"), MongoDBConfig.getConfig().getIntProperty("mongodb.master.port"));

        MongoDBDao dao = new MongoDBDao();
        Map<String, String> others = new HashMap<>();
        others.put("sourceMsgId", "m-001");
        others.put("zt", "1");
        SealedMessage receipt = new SealedMessage(new SealedMessage.Header("u1", "request_receipt", others), new SealedMessage.Payload("ok"));
        dao.insert(receipt);
        dao.insert(new SealedMessage(new SealedMessage.Header("u1", "u1_keepAlived", new HashMap<>()), new SealedMessage.Payload("ping")));
        dao.insert(new SealedMessage(new SealedMessage.Header("u1", "clientCoreUpdate", new HashMap<>()), new SealedMessage.Payload("skip")));
        System.out.println("SealedReceipt " + receipt.getHeader().getMsgId() + " -> "
                + dao.findSealedMessageById("SealedReceipt", receipt.getHeader().getMsgId()));

        Map<String, String> data = new HashMap<>();
        data.put("businessNo", "B1");
        data.put("status", "done");
        dao.insert("business", "k1", data);
        Map<String, String> condition = new HashMap<>();
        condition.put("businessNo", "B1");
        System.out.println("business by condition: " + dao.findByCondition("business", null, condition));
        for (String name : MongoDBClient.getClient().getDataBase().listCollectionNames()) {
            System.out.println(name + ": " + MongoDBClient.getClient().getDataBase().getCollection(name).countDocuments());
        }
        server.shutdown();
        System.exit(0);
    }
}
