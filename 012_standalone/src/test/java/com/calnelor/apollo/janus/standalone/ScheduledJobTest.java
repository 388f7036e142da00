package com.calnelor.apollo.janus.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.calnelor.apollo.janus.standalone.cache.MessageCache;
import com.calnelor.apollo.janus.standalone.entity.OwnAccessRecord;
import com.calnelor.apollo.janus.standalone.entity.RequestMessage;
import com.calnelor.apollo.janus.standalone.service.IAccessRecordService;
import com.calnelor.apollo.janus.standalone.service.IBusinessStaticsService;
import com.calnelor.apollo.janus.standalone.service.impl.FragmentTableService;
import com.calnelor.apollo.janus.standalone.service.impl.StandaloneScheduledTask;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.janus.standalone.utils.SnowflakeIdWorker;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * 后台任务：请求记录的每分钟统计、按天分表的建表和删表、内存消息缓存的落库与恢复
 */
class ScheduledJobTest extends StandaloneTestBase {

    @Autowired
    IAccessRecordService accessRecordService;

    @Autowired
    IBusinessStaticsService businessStaticsService;

    @Autowired
    FragmentTableService fragmentTableService;

    @Autowired
    StandaloneScheduledTask scheduledTask;

    @Autowired
    MessageCache messageCache;

    @Test
    void accessRecordsAreRolledUpPerMinuteAndSent() throws Exception {
        String day = DateUtils.format(new Date(), "yyyyMMdd");
        String ymdhm = DateUtils.format(DateUtils.addDateMinutes(new Date(), -2), "yyyy-MM-dd HH:mm");
        String action = "statics." + UUID.randomUUID();
        List<OwnAccessRecord> records = new ArrayList<>();
        for (String succFlag : new String[]{"1", "1", "0"}) {
            OwnAccessRecord record = new OwnAccessRecord();
            record.setId(day + SnowflakeIdWorker.getId());
            record.setClientProjectId("P1002");
            record.setServerProjectId("P1001");
            record.setApiId("A1001");
            record.setAction(action);
            record.setSuccFlag(succFlag);
            record.setProtocol("HTTP");
            record.setRequestTime(ymdhm + ":0" + records.size());
            record.setReqDataLen(10L);
            record.setRepDataLen(20L);
            record.setCostTime(5L);
            records.add(record);
        }
        accessRecordService.addBatch(records);
        // 运行中的 BusinessStaticHandler 每分钟统计一次，从已统计的最后一分钟往后：去掉这一分钟及之后的统计，让它们重新统计
        jdbcTemplate.update("delete from t_business_statics_" + day + " where ymdhm >= ?", ymdhm);
        businessStaticsService.statics();

        Map<String, Object> row = awaitRows("select req_num, res_num, fail_num, req_len, ymdhm from t_business_statics_{day} where action = ?", 1, action).get(0);
        assertEquals(3, row.get("req_num"));
        assertEquals(2, row.get("res_num"));
        assertEquals(1, row.get("fail_num"));
        assertEquals(30L, row.get("req_len"));
        assertEquals(ymdhm, row.get("ymdhm"));
        Map<String, Object> sent = awaitCloud("statics", s -> action.equals(s.get("action")));
        assertNotNull(sent);
        assertEquals(3, sent.get("reqNum"));
        assertEquals(1, sent.get("failNum"));
        assertEquals("P1001", sent.get("providerId"));
        assertEquals("P1002", sent.get("projectId"));
        assertEquals(ymdhm, sent.get("ymdhm"));
    }

    private int tables(String day) {
        return jdbcTemplate.queryForObject("select count(*) from information_schema.tables where table_schema = database() and table_name like ?",
                Integer.class, "t\\_%\\_" + day);
    }

    @Test
    void tableJobCreatesTomorrowAndDropsExpiredDays() {
        String tomorrow = DateUtils.format(DateUtils.addDateDays(new Date(), 1), "yyyyMMdd");
        String expired = DateUtils.format(DateUtils.addDateDays(new Date(), -90), "yyyyMMdd");
        fragmentTableService.dropTable(tomorrow);
        fragmentTableService.createTable(expired);
        assertEquals(0, tables(tomorrow));
        assertEquals(7, tables(expired));

        // data.store.auto-create_table=true，auto-drop_table=false
        scheduledTask.autoCreateOrDropTable();
        assertEquals(7, tables(tomorrow));
        assertEquals(7, tables(expired));
        // 默认保留 90 天
        fragmentTableService.dropTable("");
        assertEquals(0, tables(expired));
    }

    @Test
    void cachedMessagesAreSavedAtStopAndDeliveredAfterRecovery() throws Exception {
        String businessNo = UUID.randomUUID().toString();
        RequestMessage message = new RequestMessage();
        message.setContent("cached 1");
        message.getProperties().put("businessNo", businessNo);
        messageCache.addMessage("shop", message);

        messageCache.stopTask();
        List<Map<String, Object>> rows = jdbcTemplate.queryForList("select container_id, expire_times, content from t_message_cache_record where content like ?",
                "%" + businessNo + "%");
        assertEquals(1, rows.size());
        assertEquals(MessageCache.uuid, rows.get(0).get("container_id"));
        assertEquals(1, rows.get(0).get("expire_times"));

        messageCache.recoverMessageFromDb();
        assertEquals(0, jdbcTemplate.queryForList("select id from t_message_cache_record where content like ?", "%" + businessNo + "%").size());
        HttpHeaders headers = new HttpHeaders();
        headers.set("clientFlags", "jcf-shop");
        RequestMessage delivered = JacksonUtil.getInstance().fromJson((String) exchange(HttpMethod.GET, "/message/sub", headers, null).get("result"), RequestMessage.class);
        assertEquals(businessNo, delivered.getProperties().get("businessNo"));
        assertEquals("shop", delivered.getInnerProps().get("consumerCode"));
    }
}
