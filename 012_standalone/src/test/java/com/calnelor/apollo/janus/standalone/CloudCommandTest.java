package com.calnelor.apollo.janus.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.dto.AddMessageReplayTaskDto;
import com.calnelor.apollo.janus.standalone.entity.BusinessStatics;
import com.calnelor.apollo.janus.standalone.entity.ProjectApiInfo;
import com.calnelor.apollo.janus.standalone.entity.RequestMessage;
import com.calnelor.apollo.janus.standalone.handler.MessageReplayTaskExecuteHandler;
import com.calnelor.apollo.janus.standalone.service.IBusinessStaticsService;
import com.calnelor.apollo.janus.standalone.service.IMessageReplayTaskService;
import com.calnelor.apollo.janus.standalone.service.impl.FragmentTableService;
import com.calnelor.apollo.janus.standalone.utils.DateUtils;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.janus.framework.record.cache.SysCmdCache;
import com.calnelor.janus.framework.record.domain.LocalClusterLogQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/**
 * 集成平台指令：替身经消息服务下发 janusCmd（others.sourceType、cmdSerialKey），处理器的结果到集成平台替身 received/cmd-result.jsonl
 */
class CloudCommandTest extends StandaloneTestBase {

    @Value("${tcp.client.userId}")
    String userId;

    @Value("${xforce.tenant.security.jwt.secret}")
    String secret;

    @Autowired
    IMessageReplayTaskService replayTaskService;

    @Autowired
    IBusinessStaticsService businessStaticsService;

    @Autowired
    FragmentTableService fragmentTableService;

    @Autowired
    MessageReplayTaskExecuteHandler replayTaskExecuteHandler;

    private final String today = DateUtils.format(new Date(), "yyyy-MM-dd");

    private void push(String sourceType, String cmdSerialKey, String payload, String... others) throws InterruptedException {
        for (int i = 0; i < 100 && !messageServer.isConnected(userId); i++) {
            Thread.sleep(100);
        }
        Map<String, String> header = new HashMap<>();
        for (int i = 0; i < others.length; i += 2) {
            header.put(others[i], others[i + 1]);
        }
        header.put("sourceType", sourceType);
        header.put("cmdSerialKey", cmdSerialKey);
        header.put("others_destinations", "[\"" + userId + "\"]");
        assertEquals(1, messageServer.push(new SealedMessage(new SealedMessage.Header("cloud", "janusCmd", header), new SealedMessage.Payload(payload))));
    }

    /**
     * 下发指令，返回集成平台收到的结果（result 字段）
     */
    private Object command(String sourceType, String payload, String... others) throws Exception {
        String cmdSerialKey = UUID.randomUUID().toString();
        push(sourceType, cmdSerialKey, payload, others);
        Map<String, Object> received = awaitCloud("cmd-result", r -> cmdSerialKey.equals(r.get("cmdSerialKey")));
        assertNotNull(received, sourceType + " 无结果");
        assertEquals(sourceType, received.get("sourceType"));
        return received.get("result");
    }

    private HttpHeaders client(String code) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("clientFlags", "jcf-" + code);
        headers.setContentType(MediaType.APPLICATION_JSON);
        return headers;
    }

    /**
     * demo 发布 order.created，返回落库后的消息 id
     */
    private String publish(String businessNo) throws InterruptedException {
        HttpHeaders headers = client("demo");
        headers.set("pubCode", "order.created");
        exchange(HttpMethod.POST, "/message/pub", headers, "{\"content\":\"order " + businessNo + "\",\"properties\":{\"businessNo\":\"" + businessNo + "\"}}");
        awaitRows("select id from t_message_trace_{day} where serial_no = ?", 1, businessNo);
        return (String) awaitRows("select id from t_message_{day} where serial_no = ? and is_replay = 0", 1, businessNo).get(0).get("id");
    }

    /**
     * shop 拉取消息，直到拉到符合条件的一条（队列中可能还有别的消息）
     */
    private RequestMessage subUntil(Predicate<RequestMessage> predicate) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            String message = (String) exchange(HttpMethod.GET, "/message/sub", client("shop"), null).get("result");
            if (StringUtils.isBlank(message)) {
                Thread.sleep(100);
            } else if (predicate.test(JacksonUtil.getInstance().fromJson(message, RequestMessage.class))) {
                return JacksonUtil.getInstance().fromJson(message, RequestMessage.class);
            }
        }
        return null;
    }

    /**
     * 经网关调用 demo 的 /hello，返回落库后的请求记录
     */
    private Map<String, Object> request(String serialNo) throws InterruptedException {
        HttpHeaders headers = new HttpHeaders();
        headers.set("access_token", JWT.create().withClaim("userid", "u1").withClaim("tenant_secret_id", "t1").sign(Algorithm.HMAC256(secret)));
        headers.set("serialNo", serialNo);
        assertEquals("hello /hello?name=" + serialNo, rest.exchange("/jcf-demo/hello?name=" + serialNo, HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody());
        return awaitRows("select id, trace_id, request_time from t_access_record_{day} where serial_no = ?", 1, serialNo).get(0);
    }

    @Test
    void pageListsAnswer() throws Exception {
        String businessNo = UUID.randomUUID().toString();
        String msgId = publish(businessNo);
        Map<String, Object> messages = (Map<String, Object>) command("listMessagePage", "{\"serialNo\":\"" + businessNo + "\"}",
                "businessTime", today, "businessType", "order.created");
        assertEquals("1", messages.get("code"));
        Map<String, Object> message = ((List<Map<String, Object>>) ((Map<String, Object>) messages.get("result")).get("data")).get(0);
        assertEquals(msgId, message.get("msgId"));
        assertEquals("订单创建", message.get("infoTypeName"));
        assertEquals("演示项目", message.get("customerName"));

        Map<String, Object> traces = (Map<String, Object>) command("listMessageTracePage", "{}", "businessTime", today, "businessType", "order.created");
        assertTrue((Integer) traces.get("totalCount") > 0);
        assertTrue(((List<Map<String, Object>>) traces.get("list")).stream().allMatch(t -> "order.created".equals(t.get("pubCode"))));

        String serialNo = UUID.randomUUID().toString();
        Map<String, Object> row = request(serialNo);
        String recordId = (String) row.get("id");
        Map<String, Object> records = (Map<String, Object>) command("listRequestRecordPage", "{}", "businessTime", today);
        Map<String, Object> record = ((List<Map<String, Object>>) records.get("data")).stream()
                .filter(r -> recordId.equals(r.get("recordId"))).findFirst().orElse(null);
        assertNotNull(record);
        assertEquals(200, record.get("status"));
        assertEquals("GET", record.get("requestMethod"));
        assertEquals(row.get("request_time"), record.get("requestTime"));

        assertEquals("业务时间 businessTime 不能为空", ((Map<String, Object>) command("listMessagePage", "{}")).get("result"));
        assertEquals("业务时间 businessTime 不能为空", ((Map<String, Object>) command("listMessageTracePage", "{}")).get("result"));
        assertEquals("业务时间 businessTime 不能为空", ((Map<String, Object>) command("listRequestRecordPage", "{}")).get("result"));
    }

    @Test
    void pageCommandsTakeNumericPageAndSize() throws Exception {
        Map<String, Object> traces = (Map<String, Object>) command("listMessageTracePage", "{\"page\":1,\"size\":5}",
                "businessTime", today, "businessType", "order.created");
        assertEquals(5, traces.get("pageSize"));
        Map<String, Object> records = (Map<String, Object>) command("listRequestRecordPage", "{\"page\":1,\"size\":5}", "businessTime", today);
        assertEquals(5, records.get("pageSize"));
    }

    @Test
    void detailsAnswer() throws Exception {
        String businessNo = UUID.randomUUID().toString();
        String msgId = publish(businessNo);
        Map<String, Object> details = (Map<String, Object>) ((Map<String, Object>) command("getMessageDetails", "{\"msgId\":\"" + msgId + "\"}")).get("result");
        assertEquals("order " + businessNo, details.get("payload"));
        assertEquals(businessNo, ((Map<String, Object>) details.get("propertis")).get("businessNo"));

        List<Map<String, Object>> traces = (List<Map<String, Object>>) ((Map<String, Object>) command("getMessageTraces", "{\"msgId\":\"" + msgId + "\"}")).get("result");
        assertEquals("shop", traces.get(0).get("userId"));
        assertEquals("订单创建", traces.get(0).get("requestName"));
        assertEquals("0", traces.get(0).get("status"));

        String serialNo = UUID.randomUUID().toString();
        Map<String, Object> record = (Map<String, Object>) command("getRequestRecordDetails", "{\"recordId\":\"" + request(serialNo).get("id") + "\"}");
        assertEquals("hello /hello?name=" + serialNo, record.get("responseBody"));
        assertEquals(serialNo, ((Map<String, Object>) record.get("requestParam")).get("name"));
        assertEquals(serialNo, ((Map<String, Object>) record.get("requestHeader")).get("serialno"));

        // 查不到的消息、请求记录：答复失败
        String unknown = "{\"msgId\":\"" + today.replace("-", "") + "0\",\"recordId\":\"" + today.replace("-", "") + "0\"}";
        assertEquals("0", ((Map<String, Object>) command("getMessageDetails", unknown)).get("code"));
        assertEquals("0", ((Map<String, Object>) command("getRequestRecordDetails", unknown)).get("code"));
    }

    @Test
    void staticsSummaryOfTheBaseProject() throws Exception {
        // 2000-01-01 的统计表：两分钟内 hello 接口 5 次请求，3 次成功
        fragmentTableService.createTable("20000101");
        jdbcTemplate.update("delete from t_business_statics_20000101");
        businessStaticsService.addBatch(Arrays.asList(statics("2000-01-01 10:00", 4, 3), statics("2000-01-01 10:01", 1, 0)));

        Map<String, Object> summary = (Map<String, Object>) ((Map<String, Object>) command("getStandaloneStatics",
                "{\"optionType\":\"summary\",\"startTime\":\"2000-01-01 10:00:00\",\"endTime\":\"2000-01-01 10:05:00\"}")).get("result");
        assertEquals("local", summary.get("projectCode"));
        assertEquals("2000-01-01 10:00@@2000-01-01 10:05", summary.get("selectTimeRange"));
        assertEquals(60, summary.get("percentage"));
        Map<String, Object> hello = ((List<Map<String, Object>>) summary.get("indicators")).stream()
                .filter(i -> "A1001".equals(i.get("id"))).findFirst().orElse(null);
        assertEquals("hello", hello.get("indicatorName"));
        assertEquals(5, hello.get("totalAmount"));
        assertEquals(3, hello.get("successAmount"));
        assertEquals(60, hello.get("percentage"));
    }

    @Test
    void staticsSummaryKeepsTheLowestSixOfMoreIndicators() throws Exception {
        // 2000-01-02 的统计表：七个接口各 10 次请求，A9001 全部失败，其余全部成功
        fragmentTableService.createTable("20000102");
        jdbcTemplate.update("delete from t_business_statics_20000102");
        List<BusinessStatics> rows = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            ProjectApiInfo api = new ProjectApiInfo();
            api.setId("A900" + i);
            api.setProjectId("P1001");
            api.setName("api" + i);
            ProjectConfigCache.api_child_cache.put(api.getId(), api);
            BusinessStatics statics = statics("2000-01-02 10:00", 10, i == 1 ? 0 : 10);
            statics.setId("20000102" + statics.getId().substring(8));
            statics.setApiId(api.getId());
            rows.add(statics);
        }
        businessStaticsService.addBatch(rows);

        Map<String, Object> summary = (Map<String, Object>) ((Map<String, Object>) command("getStandaloneStatics",
                "{\"optionType\":\"summary\",\"startTime\":\"2000-01-02 10:00:00\",\"endTime\":\"2000-01-02 10:05:00\"}")).get("result");
        ProjectConfigCache.api_child_cache.keySet().removeIf(id -> id.startsWith("A900"));
        List<Map<String, Object>> indicators = (List<Map<String, Object>>) summary.get("indicators");
        assertEquals(6, indicators.size());
        assertEquals("A9001", indicators.get(0).get("id"));
    }

    private BusinessStatics statics(String ymdhm, int reqNum, int resNum) {
        BusinessStatics statics = new BusinessStatics();
        statics.setId("20000101" + UUID.randomUUID().toString().substring(0, 8));
        statics.setClientProjectId("P1001");
        statics.setServerProjectId("P1001");
        statics.setApiId("A1001");
        statics.setAction("demo.hello");
        statics.setProtocol("HTTP");
        statics.setReqNum(reqNum);
        statics.setResNum(resNum);
        statics.setFailNum(reqNum - resNum);
        statics.setYmdhm(ymdhm);
        return statics;
    }

    @Test
    void messageReplayRepublishesToTheSubscriber() throws Exception {
        // 单条消息重放（指令）
        String businessNo = UUID.randomUUID().toString();
        String msgId = publish(businessNo);
        String replayId = (String) command("addMessageReplayTask", "{\"msgId\":\"" + msgId + "\",\"subConsumerNo\":\"shop\"}");
        RequestMessage replayed = subUntil(m -> replayId.equals(m.getInnerProps().get("replayId")));
        assertEquals(msgId, replayed.getInnerProps().get("sourceMessageId"));
        assertEquals(businessNo, replayed.getProperties().get("businessNo"));

        // 时间段重放任务：该时间段内 demo 发布的 order.created 全部重发
        String createdTime = (String) awaitRows("select created_time from t_message_{day} where id = ?", 1, msgId).get(0).get("created_time");
        String businessNo2 = UUID.randomUUID().toString();
        publish(businessNo2);
        AddMessageReplayTaskDto task = new AddMessageReplayTaskDto();
        task.setStart(createdTime);
        task.setEnd(DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        task.setPubProjectCode("demo");
        task.setPubCode("order.created");
        String taskId = replayTaskService.addReplayTask(task);
        assertNotNull(subUntil(m -> taskId.equals(m.getInnerProps().get("replayId")) && businessNo2.equals(m.getProperties().get("businessNo"))));
        assertEquals(1, awaitRows("select id from t_message_replay_task where id = ? and status = '2'", 1, taskId).size());
    }

    @Test
    void requestReplayRepeatsTheRecordedRequest() throws Exception {
        String serialNo = UUID.randomUUID().toString();
        Map<String, Object> record = request(serialNo);
        String traceId = (String) record.get("trace_id");
        Map<String, Object> result = (Map<String, Object>) command("addRequestReplayTask",
                "[{\"traceId\":\"" + traceId + "\",\"requestTime\":\"" + record.get("request_time") + "\"}]");
        assertEquals(true, result.get(traceId));
        // 重放的请求再次到达后端并被记录
        List<Map<String, Object>> rows = awaitRows("select rep_code from t_access_record_{day} where serial_no = ?", 2, serialNo);
        assertEquals(2, rows.size());
        assertTrue(rows.stream().allMatch(r -> Integer.valueOf(200).equals(r.get("rep_code"))));
    }

    @Test
    void logQueryIsHandedToItsProjectAndAnswered() throws Exception {
        String uuid = UUID.randomUUID().toString();
        String cmdSerialKey = UUID.randomUUID().toString();
        push("localClusterLogQuery", cmdSerialKey, "{\"uuid\":\"" + uuid + "\",\"logLocation\":\"demo\",\"keyWords\":\"ERROR\",\"startTime\":\"" + today + " 00:00:00\"}");

        // demo 的客户端（SDK 的 LogQueryCmdThread）领取查询任务
        HttpHeaders headers = client("demo");
        headers.set("logQueryCmd", "true");
        RequestMessage task = null;
        for (int i = 0; i < 100 && (task == null || !task.getContent().contains(uuid)); i++) {
            Thread.sleep(100);
            task = JacksonUtil.getInstance().fromJson((String) exchange(HttpMethod.GET, "/message/sub", headers, null).get("result"), RequestMessage.class);
        }
        assertEquals("true", task.getProperties().get("hasTaskCmd"));
        Map<?, ?> query = JacksonUtil.getInstance().fromJson(task.getContent(), Map.class);
        assertEquals("ERROR", query.get("keyWords"));
        assertEquals(cmdSerialKey, query.get("cmdSerialKey"));

        // 再把查到的日志发回，网关交给集成平台
        headers = client("demo");
        headers.set("pubCode", "logQueryCmd");
        exchange(HttpMethod.POST, "/message/pub", headers, "{\"content\":\"ERROR line 1\",\"properties\":{\"businessNo\":\"logQueryCmd_1\",\"uuid\":\""
                + uuid + "\",\"sourceType\":\"localClusterLogQuery\",\"cmdSerialKey\":\"" + cmdSerialKey + "\"}}");
        Map<String, Object> answer = awaitCloud("cmd-result", r -> String.valueOf(r.get("cmdSerialKey")).startsWith(cmdSerialKey + ":FINISHED:"));
        assertEquals("localClusterLogQuery", answer.get("sourceType"));
        assertEquals("ERROR line 1", answer.get("result"));
    }

    @Test
    void logQueryForUnknownProjectDoesNotDropTheOthers() throws Exception {
        LocalClusterLogQuery unknown = new LocalClusterLogQuery();
        unknown.setUuid(UUID.randomUUID().toString());
        unknown.setLogLocation("nosuch");
        LocalClusterLogQuery query = new LocalClusterLogQuery();
        query.setUuid(UUID.randomUUID().toString());
        query.setLogLocation("demo");
        query.setKeyWords("ERROR");
        query.setStartTime(today + " 00:00:00");
        SysCmdCache.offer(unknown);
        SysCmdCache.offer(query);
        assertEquals(1, awaitRows("select id from t_log_query_task where id = ?", 1, query.getUuid()).size());
    }

    @Test
    void replayWorkerSurvivesAFailedTask() throws Exception {
        assertTrue(replayTaskExecuteHandler.add("no-such-task"));
        Thread.sleep(3000);
        assertTrue(Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> "MessageReplayTaskExecuteHandler".equals(t.getName()) && t.isAlive()));
    }
}
