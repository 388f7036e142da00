/*
 * Stores messages and plain key-value maps in MongoDB collections and reads them back, through the
 * shared MongoDBClient database. insert(SealedMessage) turns a message into a Document with
 * convertSealedMessage and picks the collection from the same request name, so the two switches
 * must stay aligned. Stored documents carry the id in msgId and the full data as a JSON string in
 * value. The find methods filter on msgId or on top-level fields and rebuild objects from value.
 */
package com.calnelor.apollo.persistent.nosql.dao;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.persistent.nosql.MongoDBClient;
import com.calnelor.apollo.utils.DateFormatUtil;
import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoDBDao {

    private static Logger logger = LoggerFactory.getLogger(MongoDBDao.class);

    /**
     * Only forces the shared client, and with it the keep-alive daemon, to exist before the first
     * query.
     */
    public MongoDBDao() {
        MongoDBClient.getClient();
    }

    /**
     * 将SealedMessage转成MongoDB的Document
     *
     * @param sealedMessage
     * @return Document
     */
    private Document convertSealedMessage(SealedMessage sealedMessage) {
        // Returns null for clientCoreUpdate and clientCoreUpdateFinished, which are not stored.
        // requestName must not be null, since a switch on a null String throws
        // NullPointerException.
        Document doc = null;
        String key = sealedMessage.getHeader().getMsgId();
        String userId = sealedMessage.getHeader().getUserId();
        String requestName = sealedMessage.getHeader().getRequestName();
        String createTime = sealedMessage.getHeader().getCreateTime();
        // The whole message is serialized once here and stored as value by each storing branch.
        String jsonValue = JacksonUtil.getInstance().toJson(sealedMessage);

        switch (requestName) {
            case "request_receipt":
                doc = new Document();
                doc.put("msgId", key);
                doc.put("userId", userId);
                doc.put("createTime", createTime);
                doc.put("sourceMsgId", sealedMessage.getHeader().getOthers().get("sourceMsgId"));
                doc.put("zt", sealedMessage.getHeader().getOthers().get("zt"));
                doc.put("value", jsonValue);
                break;
            case "clientCoreUpdate":
            case "clientCoreUpdateFinished":
                break;
            case "clientUploadFile":
                doc = new Document();
                doc.put("msgId", key);
                doc.put("userId", userId);
                // The recipient is read from the others map under the sender id joined with the
                // request name; for example, userId u7 gives the key u7clientUploadFile.
                doc.put("toUserId", sealedMessage.getHeader().getOthers().get(userId + requestName));
                doc.put("createTime", createTime);
                doc.put("type", sealedMessage.getHeader().getOthers().get("type"));
                doc.put("fileName", sealedMessage.getHeader().getOthers().get("fileName"));
                doc.put("value", jsonValue);
                break;
            default:
                // Any request name that merely contains keepAlived, including one with a prefix or
                // suffix, lands here rather than in the generic branch.
                if (requestName.contains("keepAlived")) {
                    doc = new Document();
                    doc.put("msgId", key);
                    doc.put("userId", userId);
                    doc.put("createTime", createTime);
                    doc.put("value", jsonValue);
                    try {
                        // expireAt is set three days after the current time. If the date parsing
                        // fails, the document is still returned, just without expireAt.
                        doc.put("expireAt", DateFormatUtil.getDateAfterDay(DateFormatUtil.getCurrFormatDateTime(), 3));
                    } catch (ParseException e) {
                        logger.error(ErrorUtil.getStackMsg(e));
                    }
                } else {
                    doc = new Document();
                    doc.put("msgId", key);
                    doc.put("userId", userId);
                    doc.put("payLoadId", sealedMessage.getHeader().getPayLoadId());
                    doc.put("requestName", requestName);
                    doc.put("createTime", createTime);
                    // The generic branch also keeps payLoadId, requestName and the raw others map,
                    // so these can be queried as fields.
                    doc.put("others", sealedMessage.getHeader().getOthers());
                    doc.put("value", jsonValue);
                    jsonValue = null;
                }
                break;
        }
        return doc;
    }

    /**
     * 将SealedMessage按请求名称保存到MongoDB对应的集合
     *
     * @param sealedMessage
     * @throws Exception
     */
    public boolean insert(SealedMessage sealedMessage) throws Exception {
        // Collections by request name: request_receipt goes to SealedReceipt, clientUploadFile to
        // SealedUploadFile, names containing keepAlived to keepAlived, and all others to
        // SealedMessage. The two core-update names get no collection, and nothing is written.
        boolean result = false;
        String requestName = sealedMessage.getHeader().getRequestName();
        MongoDatabase db = null;
        // 获取集合
        MongoCollection<Document> dbCollection = null;
        // Converted before the switch, so a null request name already fails inside
        // convertSealedMessage.
        Document doc = convertSealedMessage(sealedMessage);
        switch (requestName) {
            case "request_receipt":
                db = MongoDBClient.getClient().getDataBase();
                dbCollection = db.getCollection("SealedReceipt");
                break;
            case "clientCoreUpdate":
            case "clientCoreUpdateFinished":
                break;
            case "clientUploadFile":
                db = MongoDBClient.getClient().getDataBase();
                dbCollection = db.getCollection("SealedUploadFile");
                break;
            default:
                if (requestName.contains("keepAlived")) {
                    db = MongoDBClient.getClient().getDataBase();
                    dbCollection = db.getCollection("keepAlived");
                } else {
                    db = MongoDBClient.getClient().getDataBase();
                    dbCollection = db.getCollection("SealedMessage");
                }
                break;
        }
        if (null != dbCollection) {
            dbCollection.insertOne(doc);
        }
        return result;
    }

    /**
     * Returns the first document whose msgId matches, rebuilt from its value JSON, or null when
     * nothing matches. The collection must hold SealedMessage JSON in value, as the ones filled by
     * insert(SealedMessage) do.
     */
    public SealedMessage findSealedMessageById(String collectionName, String id) {
        SealedMessage sealedMessage = null;
        MongoDatabase db = MongoDBClient.getClient().getDataBase();
        MongoCollection<Document> dbCollection = db.getCollection(collectionName);
        Document doc = dbCollection.find(Filters.eq("msgId", id)).first();
        if (null != doc) {
            String jsonValue = (String) doc.get("value");
            sealedMessage = JacksonUtil.getInstance().fromJson(jsonValue, SealedMessage.class);
        }
        return sealedMessage;
    }


    /**
     * Each map entry becomes a top-level field next to msgId and createTime, and the whole map is
     * also kept as JSON in value. A map key named msgId or createTime overwrites that field, since
     * entries are put afterwards. Returns true once insertOne has run.
     */
    public boolean insert(String collectionName, String id, Map<String, String> dataMap) {
        boolean result = false;
        Document doc = new Document();
        doc.put("msgId", id);
        doc.put("createTime", DateFormatUtil.getCurrentFormatDateTime());
        if (dataMap != null && !dataMap.isEmpty()) {
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                doc.put(entry.getKey(), entry.getValue());
            }
        }
        doc.put("value", JacksonUtil.getInstance().toJson(dataMap));
        MongoDatabase db = MongoDBClient.getClient().getDataBase();
        MongoCollection<Document> dbCollection = db.getCollection(collectionName);
        if (null != dbCollection) {
            dbCollection.insertOne(doc);
            doc = null;
            result = true;
        }
        return result;
    }


    /**
     * A non-blank id takes priority and yields at most one map. Otherwise every condition entry
     * must match exactly. With neither an id nor conditions, null is returned rather than an empty
     * list.
     */
    public List<Map<String, String>> findByCondition(String collectionName, String id, Map<String, String> conditionMap) {
        List<Map<String, String>> dataMap = null;
        MongoDatabase db = MongoDBClient.getClient().getDataBase();
        // 获取集合
        MongoCollection<Document> dbCollection = db.getCollection(collectionName);
        if (StringUtils.isNotBlank(id)) {
            dataMap = new ArrayList<Map<String, String>>();
            Document doc = dbCollection.find(Filters.eq("msgId", id)).first();
            if (null != doc) {
                String jsonValue = (String) doc.get("value");
                dataMap.add(JacksonUtil.getInstance().fromJson(jsonValue, Map.class));
            }
        } else if (null != conditionMap && !conditionMap.isEmpty()) {
            dataMap = new ArrayList<Map<String, String>>();

            BasicDBList conditionList = new BasicDBList();
            for (Map.Entry<String, String> entry : conditionMap.entrySet()) {
                // Each entry becomes an equality test; for example, {type=a, zt=1} gives {$and:
                // [{type: a}, {zt: 1}]}. Values are matched as strings, which is how
                // insert(String, String, Map) stores them.
                BasicDBObject condition = new BasicDBObject(entry.getKey(), entry.getValue());
                conditionList.add(condition);
            }
            BasicDBObject basicDBObject = new BasicDBObject("$and", conditionList);
            FindIterable<Document> documentList = dbCollection.find(basicDBObject);
            MongoCursor cursor = documentList.iterator();
            while (cursor.hasNext()) {
                Document document = (Document) cursor.next();
                String jsonValue = (String) document.get("value");
                Map<String, String> itemMap = JacksonUtil.getInstance().fromJson(jsonValue, Map.class);
                // Only this path adds the document's msgId to each map, under the key id.
                itemMap.put("id", document.getString("msgId"));
                dataMap.add(itemMap);
            }
        }
        return dataMap;
    }
}
