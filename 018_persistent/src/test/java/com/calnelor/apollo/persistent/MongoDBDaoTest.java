package com.calnelor.apollo.persistent;

import com.calnelor.apollo.config.MongoDBConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.persistent.nosql.MongoDBClient;
import com.calnelor.apollo.persistent.nosql.dao.MongoDBDao;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 按请求名选集合：回执、上传文件、心跳(3 天后过期)、其余消息；客户端升级消息不存
 */
class MongoDBDaoTest {

    private static MongoServer server;

    @BeforeAll
    static void start() {
        server = new MongoServer(new MemoryBackend());
        server.bind(MongoDBConfig.getConfig().getProperty("mongodb.master.host"), MongoDBConfig.getConfig().getIntProperty("mongodb.master.port"));
    }

    @AfterAll
    static void stop() {
        server.shutdown();
    }

    private static SealedMessage message(String requestName, Map<String, String> others) throws Exception {
        SealedMessage message = new SealedMessage(new SealedMessage.Header("u1", requestName, others), new SealedMessage.Payload("p"));
        new MongoDBDao().insert(message);
        return message;
    }

    private static Document find(String collection, SealedMessage message) {
        MongoDatabase db = MongoDBClient.getClient().getDataBase();
        return db.getCollection(collection).find(Filters.eq("msgId", message.getHeader().getMsgId())).first();
    }

    @Test
    void storesEachRequestNameInItsCollection() throws Exception {
        Map<String, String> upload = new HashMap<>();
        upload.put("u1clientUploadFile", "u2");
        upload.put("fileName", "a.zip");
        Document doc = find("SealedUploadFile", message("clientUploadFile", upload));
        assertEquals("u2", doc.get("toUserId"));
        assertEquals("a.zip", doc.get("fileName"));

        Date expireAt = (Date) find("keepAlived", message("u1_keepAlived", new HashMap<>())).get("expireAt");
        long days = (expireAt.getTime() - System.currentTimeMillis()) / 3600_000 / 24;
        assertTrue(days >= 2 && days <= 3, expireAt.toString());

        Map<String, String> others = new HashMap<>();
        others.put("payLoadId", "p9");
        SealedMessage invoice = message("sellerInvoicePush", others);
        assertEquals("p9", find("SealedMessage", invoice).get("payLoadId"));
        assertEquals("sellerInvoicePush", new MongoDBDao().findSealedMessageById("SealedMessage", invoice.getHeader().getMsgId()).getHeader().getRequestName());

        SealedMessage update = message("clientCoreUpdate", new HashMap<>());
        for (String name : MongoDBClient.getClient().getDataBase().listCollectionNames()) {
            assertNull(find(name, update), name);
        }
    }
}
