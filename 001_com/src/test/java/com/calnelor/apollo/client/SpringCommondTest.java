package com.calnelor.apollo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.apollo.client.controller.TimingController;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.stub.jde.JdeSoapStub;
import com.calnelor.stub.message.MessageServer;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * GLP 客户端各作业: 消息服务器、JDE、SMTP 用替身(stubs/message-server, stubs/jde-soap, GreenMail), 库用本机 MariaDB
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class SpringCommondTest {

    static final ClientConfig CONF = ClientConfig.getConfig();

    static final MessageServer server;

    static {
        try {
            Properties settings = MessageServer.settings();
            settings.setProperty("message.server.port", CONF.getProperty("netty.server.port"));
            server = new MessageServer(settings).start();
            JdeSoapStub.start(URI.create(GLPConfig.JDE_SALESBILLBACK_WSURL).getPort());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(
            new ServerSetup(CONF.getIntProperty("mail_smtp_port"), "localhost", ServerSetup.PROTOCOL_SMTP))
            .withConfiguration(GreenMailConfiguration.aConfig().withUser(CONF.getProperty("mail_username"), CONF.getProperty("mail_password")))
            .withPerMethodLifecycle(false);

    @Autowired
    TestRestTemplate rest;

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    TimingController timingController;

    final String id = UUID.randomUUID().toString().substring(0, 8);

    @Test
    void salesBillUploadThenResultAndVoid() {
        String salesBillNo = "SB-" + id;
        assertTrue(soap("salesBillUpload", "{\"salesBillNo\":\"" + salesBillNo + "\",\"ext3\":\"E3\",\"amountWithTax\":\"113.00\"}")
                .contains("1`#业务单上传成功"));
        // 发往消息服务器: 业务单原样转发, 不自动入池
        SealedMessage sent = await(() -> server.getReceived().stream()
                .filter(m -> "salesBillUpload".equals(m.getHeader().getRequestName())
                        && m.getPayload().getObj().toString().contains(salesBillNo)).findFirst().orElse(null));
        String payload = sent.getPayload().getObj().toString();
        assertTrue(payload.contains("\"isAutoJoinPool\":\"0\"") && payload.contains("\"amountWithTax\":\"113.00\"")
                && payload.contains("\"tenantCode\":\"PLS\""), payload);
        until(() -> count("salesbill_upload_results where salesBill_No = ?", salesBillNo) == 1);

        // 上传反馈: result -1 回传 JDE 为 0
        push("salesBillResult", "{\"salesBillResult\":{\"result\":\"-1\",\"status\":\"2\",\"responseMsg\":"
                + "[{\"salesBillNo\":\"" + salesBillNo + "\",\"handleMsg\":\"金额不符\"}]}}");
        assertEquals("0`#2`#" + salesBillNo + "`^金额不符", jdeCall("GetBillBackElement", salesBillNo).params.get("URLDefinition"));
        until(() -> count("salesbill_upload_results where salesBill_No = ? and is_feedback = 1 and resp_json like '%金额不符%'", salesBillNo) == 1);
        String markup = "SBX-" + id;
        push("salesBillResult", "{\"salesBillResult\":{\"result\":\"-1\",\"status\":\"2\",\"responseMsg\":"
                + "[{\"salesBillNo\":\"" + markup + "\",\"handleMsg\":\"单价<0 & 金额不符\"}]}}");
        assertEquals("0`#2`#" + markup + "`^单价<0 & 金额不符", jdeCall("GetBillBackElement", markup).params.get("URLDefinition"));

        // 作废结果
        push("SalesBillIOperationAction", "{\"salesBillIVoidOrDelete\":{\"salesBillNo\":\"" + salesBillNo + "\",\"code\":\"1\",\"message\":\"作废成功\"}}");
        assertEquals("1`#1`#" + salesBillNo + "`^作废成功", jdeCall("GetBillBackElement", salesBillNo + "`^作废成功").params.get("URLDefinition"));
        until(() -> count("salesbill_upload_results where salesBill_No = ? and resp_json like '%作废成功%'", salesBillNo) == 1);
    }

    @Test
    void invoiceAuthUploadThenResult() {
        String serialNo = "AUTH-" + id;
        assertTrue(soap("invoiceAuthUpload", "{\"serialNo\":\"" + serialNo + "\",\"invoiceCode\":\"3100\",\"invoiceNo\":\"" + id + "\",\"authType\":\"1\"}")
                .contains("1`#发送发票认证请求成功"));
        String payload = await(() -> server.getReceived().stream()
                .filter(m -> "invoiceAuthUpload".equals(m.getHeader().getRequestName()) && serialNo.equals(m.getHeader().getPayLoadId()))
                .findFirst().orElse(null)).getPayload().getObj().toString();
        assertTrue(payload.contains("\"xcode\":\"ElAUTH\"") && payload.contains("\"customerNo\":\"" + GLPConfig.USER_ID + "\"")
                && payload.contains("\"authType\":\"1\""), payload);
        assertEquals(1, count("invoice_auth_results where id = ?", serialNo));

        push("invoiceAuthUploadResult", "{\"serialNo\":\"" + serialNo + "\",\"code\":\"1\",\"message\":\"认证成功\",\"invoiceNo\":\"" + id + "\",\"authResult\":\"2\",\"amountWithoutTax\":\"100.00\",\"taxAmount\":\"13.00\"}");
        String parameter = jdeCall("invoiceAuthResultElement", serialNo).params.get("Parameter");
        assertTrue(parameter.contains("code:1`^invoiceCode:null`^invoiceNo:" + id) && parameter.contains("authRemark:`^"), parameter);
        assertTrue(parameter.contains("amountWithoutTax:100.00`^taxAmount:13.00`^"), parameter);
        until(() -> count("invoice_auth_results where id = ? and resp_json like '%认证成功%'", serialNo) == 1);
    }

    @Test
    void settlementAndExcelPush() {
        push("salesBillActionResult", "{\"settlementNo\":\"JS-" + id + "\",\"status\":\"1\"}");
        until(() -> count("salesbill_action_results where settlement_no = ?", "JS-" + id) == 1);

        push("salesBillExcelPush", "{\"excelUploadCooperation\":{\"handleMsg\":\"{\\\"salesBillNo\\\":\\\"EX-" + id + "\\\",\\\"ext45\\\":\\\"E45\\\"}\"}}");
        String parameter = jdeCall("salesBillExcelPushElement", "EX-" + id).params.get("Parameter");
        assertTrue(parameter.contains("salesBillNo:EX-" + id) && parameter.endsWith("ext45:E45") && parameter.contains("itemName:`^"), parameter);
        until(() -> count("salesbill_excel_push where salesbill_no = ?", "EX-" + id) == 1);
    }

    @Test
    void salesBillInvoicePushWithMail() throws Exception {
        String sellerTaxNo = GLPConfig.SEND_MAIL_SELLERTAXNO.split(",")[0];
        push("salesBillInvoicePush", "{\"sellerInvoiceMain\":{\"invoiceCode\":\"C-" + id + "\",\"invoiceNo\":\"N-" + id + "\",\"status\":\"1\","
                + "\"sellerTaxNo\":\"" + sellerTaxNo + "\",\"sellerName\":\"销方\",\"purchaserName\":\"购方\",\"amountWithTax\":\"113.00\"},"
                + "\"sellerInvoiceDetails\":[{\"cargoName\":\"货物\",\"amountWithTax\":113.00}],\"salesBillObjList\":[{\"salesBillNo\":\"SB-" + id + "\"}]}");
        String parameter = jdeCall("salesBillInvoicePushElement", "N-" + id).params.get("Parameter");
        assertTrue(parameter.contains("`#unitPrice:null`^") && parameter.contains("cargoName:货物") && parameter.contains("`#alreadyMakeAmount:null`^salesBillNo:SB-" + id), parameter);
        until(() -> count("salesbill_invoice_results_his where invoice_no = ?", "N-" + id) == 1);

        // 白名单销方: 按查询到的收件人发打印提醒
        MimeMessage mail = await(() -> Arrays.stream(greenMail.getReceivedMessages()).filter(m -> {
            try {
                return m.getSubject().contains("N-" + id);
            } catch (Exception e) {
                return false;
            }
        }).findFirst().orElse(null));
        assertEquals(sellerTaxNo + "@localhost", mail.getAllRecipients()[0].toString());
        assertTrue(mail.getContent().toString().contains("销方 开给 购方"));
    }

    @Test
    void purchaserInvoicePushSendToErpAndHistory() {
        // 只保留 s / se 类型的发票
        push("invoicePurchaserPush", "{\"purchaserInvoiceMain\":{\"invoiceType\":\"p\",\"invoiceNo\":\"PP-" + id + "\",\"invoiceCode\":\"PC\"}}");
        push("invoicePurchaserPush", "{\"purchaserInvoiceMain\":{\"invoiceType\":\"s\",\"invoiceNo\":\"PS-" + id + "\",\"invoiceCode\":\"PC\","
                + "\"scanUserID\":\"U1\",\"amountWithTax\":458791.35},\"purchaserInvoiceDetails\":[]}");
        // 定时任务: 传 JDE 发票池(is_push=1), 再移入历史表
        String url = jdeCall("getInvoiceElement", "PS-" + id).params.get("URLDefinition");
        assertTrue(url.contains("scanUserId:U1`^") && url.contains("amountWithTax:458791.35`^") && url.contains("authStatus:0`^"), url);
        until(() -> count("purchaser_invoice_results_history where invoice_no = ? and is_push = 1 and result_msg like '%getInvoiceElementResponse%'", "PS-" + id) == 1);
        assertEquals(0, count("purchaser_invoice_results where invoice_no = ?", "PS-" + id));
        assertEquals(0, count("purchaser_invoice_results_history where invoice_no = ?", "PP-" + id));
    }

    @Test
    void deleteHistoryOlderThanThreeMonths() {
        jdbc.update("insert into purchaser_invoice_results_history(invoice_no, create_time) values(?, now() - interval 4 month), (?, now() - interval 2 month)",
                "OLD-" + id, "NEW-" + id);
        timingController.doJobDelete();
        assertEquals(0, count("purchaser_invoice_results_history where invoice_no = ?", "OLD-" + id));
        assertEquals(1, count("purchaser_invoice_results_history where invoice_no = ?", "NEW-" + id));
    }

    @Test
    void indexPage() {
        assertTrue(rest.getForObject("/", String.class).contains("示例发票核心客户端"));
    }

    @Test
    void unknownKindIsIgnored(CapturedOutput output) {
        push("noSuchKind", "{}");
        until(() -> output.getOut().contains("无法找到【noSuchKind】处理规则"));
    }

    String soap(String operation, String param) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.TEXT_XML);
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://ws.client.apollo.calnelor.com/\">"
                + "<soapenv:Body><ws:" + operation + "><arg0>" + param + "</arg0></ws:" + operation + "></soapenv:Body></soapenv:Envelope>";
        return rest.postForObject("/ws/" + operation, new HttpEntity<>(envelope, headers), String.class);
    }

    void push(String kind, String json) {
        until(() -> server.isConnected(GLPConfig.USER_ID));
        Map<String, String> others = new HashMap<>();
        others.put("groupFlag", "PLS");
        others.put("customerNo", GLPConfig.USER_ID);
        others.put("payLoadId", UUID.randomUUID().toString());
        assertEquals(1, server.push(new SealedMessage(new SealedMessage.Header(GLPConfig.USER_ID, kind, others), new SealedMessage.Payload(json))));
    }

    JdeSoapStub.Call jdeCall(String operation, String text) {
        JdeSoapStub.Call call = await(() -> JdeSoapStub.RECEIVED.stream()
                .filter(c -> c.operation.equals(operation) && c.params.toString().contains(text)).findFirst().orElse(null));
        assertEquals(CONF.getProperty("jde.wsheader.username"), call.username);
        return call;
    }

    int count(String from, Object... args) {
        return jdbc.queryForObject("select count(*) from " + from, Integer.class, args);
    }

    static void until(BooleanSupplier ok) {
        await(() -> ok.getAsBoolean() ? Boolean.TRUE : null);
    }

    /** 等待异步作业(最多 40 秒), 返回第一个非 null 结果 */
    static <T> T await(Supplier<T> probe) {
        for (int i = 0; i < 400; i++) {
            T value = probe.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
