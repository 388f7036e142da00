package com.calnelor.apollo.client.base;

import com.calnelor.apollo.client.base.api.IClientService;
import com.calnelor.apollo.client.base.api.helpers.ClientFactory;
import com.calnelor.apollo.client.base.api.helpers.ExceptionHandler;
import com.calnelor.apollo.client.base.redis.RedisClient;
import com.calnelor.apollo.client.base.transport.fileupload.utils.FileTransferUtil;
import com.calnelor.apollo.client.base.transport.feedback.orderquery.OrderBuilder;
import com.calnelor.apollo.client.base.transport.feedback.orderquery.OrderQueryCode;
import com.calnelor.apollo.client.base.transport.feedback.orderquery.factory.DMZAgency;
import com.calnelor.apollo.client.base.upgrade.ClientState;
import com.calnelor.apollo.client.base.upgrade.CoreClientDeamonThread;
import com.calnelor.apollo.client.base.upgrade.CoreClientMainThread;
import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.msg.FileWrap;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.FileBytesUtil;
import com.calnelor.apollo.utils.MD5Util;
import com.calnelor.stub.message.MessageServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.tools.ToolProvider;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.util.FileSystemUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The base client (RunCommand's runtime) against the message-server stand-in and Redis on localhost:6379.
 * Runs in target/test-run: client.properties written there overrides the packaged one.
 */
class BaseClientTest {

    static final String USER = "test-client";
    static MessageServer server;
    static IClientService service;
    static Properties conf;
    static final List<SealedMessage> atServer = new CopyOnWriteArrayList<>();
    static final List<SealedMessage> atListener = new CopyOnWriteArrayList<>();
    static final BlockingQueue<SealedMessage> listened = new LinkedBlockingQueue<>();

    @BeforeAll
    static void startClient() throws Exception {
        Properties settings = MessageServer.settings();
        settings.setProperty("message.server.port", "0");
        settings.setProperty("message.server.idleSeconds", "0");
        server = new MessageServer(settings).start();

        for (String dir : new String[]{"core", "upload", "run"}) {
            FileSystemUtils.deleteRecursively(Paths.get(dir));
        }
        conf = new Properties();
        try (InputStream in = BaseClientTest.class.getClassLoader().getResourceAsStream("client.properties")) {
            conf.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        conf.setProperty("client.userId", USER);
        conf.setProperty("netty.server.port", String.valueOf(server.getPort()));
        conf.setProperty("event.stopserver.port", String.valueOf(freePort()));
        conf.setProperty("scanCornExpress", "0/2 * * * * ?");
        conf.setProperty("client.main.class", "testcore.CoreMain");
        conf.setProperty("client.upgrade.filename", "none.jar");
        store(conf, Paths.get("client.properties"));

        service = ClientFactory.getService();
        service.addReceiveListener(listened::offer);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @Test
    void messagesReachTheServerCompressedWhenLarge() throws Exception {
        SealedMessage small = message("clientLog", new HashMap<>(), "hello");
        service.send(small);
        SealedMessage got = atServer(byId(small), 10);
        assertEquals("hello", got.getPayload().getObj());
        assertNull(got.getHeader().getOthers().get("bigDataCompress"));

        String text = StringUtils.repeat("invoice detail;", 10000);
        SealedMessage big = message("clientLog", new HashMap<>(), text);
        service.send(big);
        got = atServer(byId(big), 10);
        assertEquals("true", got.getHeader().getOthers().get("bigDataCompress"));
        String hex = (String) got.getPayload().getObj();
        assertTrue(hex.length() < text.length());
        assertEquals(text, new String(FileBytesUtil.unjzlib(FileBytesUtil.hexStringToByte(hex))));
    }

    @Test
    void settlementIsVerifiedBeforeSending() throws Exception {
        String valid = "{\"main\":{\"settlementNo\":\"S1\",\"sellerTaxNo\":\"91310000\",\"amountWithTax\":113},"
                + "\"details\":[{\"cargoName\":\"纸\",\"taxRate\":0.13,\"amountWithTax\":113}]}";
        String noCargo = valid.replace("\"cargoName\":\"纸\",", "");
        Map<String, String> others = new HashMap<>();
        others.put("sessionId", "s-1");

        SealedMessage refused = message("settlementUpload", new HashMap<>(others), noCargo);
        SealedMessage sent = message("settlementUpload", new HashMap<>(others), valid);
        service.send(refused);
        service.send(sent);
        assertNotNull(atServer(byId(sent), 10));
        assertNull(atServer(byId(refused), 1));

        // isValid=1: not verified
        others.put("isValid", "1");
        SealedMessage notChecked = message("settlementUpload", others, noCargo);
        service.send(notChecked);
        assertNotNull(atServer(byId(notChecked), 10));

        ClientConfig.getConfig().setProperties("netty.send.verify", "false");
        try {
            SealedMessage unverified = message("invoiceValidUpload", new HashMap<>(), "{\"main\":{}}");
            service.send(unverified);
            assertNotNull(atServer(byId(unverified), 10));
        } finally {
            ClientConfig.getConfig().setProperties("netty.send.verify", "true");
        }
        SealedMessage noList = message("invoiceValidUpload", new HashMap<>(), "{\"main\":{\"batchNo\":\"B1\",\"purchaserTaxNo\":\"9131\"}}");
        service.send(noList);
        assertNull(atServer(byId(noList), 3));
    }

    @Test
    void pushedMessageReachesTheListenerAndIsReceipted() throws Exception {
        register();
        SealedMessage push = message("sellerInvoicePush", to(USER), "invoice 1");
        push.getHeader().setUserId("message-server");
        assertEquals(1, server.push(push));
        assertEquals("invoice 1", atListener(byId(push), 10).getPayload().getObj());
        SealedMessage receipt = atServer(m -> "request_receipt".equals(m.getHeader().getRequestName())
                && push.getHeader().getMsgId().equals(m.getHeader().getOthers().get("sourceMsgId")), 10);
        assertEquals("1", receipt.getHeader().getOthers().get("zt"));

        // 压缩的下发消息解压后交给监听器
        Map<String, String> others = to(USER);
        others.put("bigDataCompress", "true");
        SealedMessage zipped = message("sellerInvoicePush", others, FileBytesUtil.bytesToHexString(FileBytesUtil.jzlib("plain text".getBytes())));
        server.push(zipped);
        assertEquals("plain text", atListener(byId(zipped), 10).getPayload().getObj());

        // client.groupFlag 之外的消息被过滤
        ClientConfig.getConfig().setProperties("client.groupFlag", "G1");
        try {
            Map<String, String> g2 = to(USER);
            g2.put("groupFlag", "G2");
            SealedMessage other = message("sellerInvoicePush", g2, "g2");
            Map<String, String> g1 = to(USER);
            g1.put("groupFlag", "G1");
            SealedMessage mine = message("sellerInvoicePush", g1, "g1");
            server.push(other);
            server.push(mine);
            assertNotNull(atListener(byId(mine), 10));
            assertNull(atListener(byId(other), 0));
        } finally {
            ClientConfig.getConfig().setProperties("client.groupFlag", "");
        }
    }

    @Test
    void redisQueueIsConsumedAndDownstreamGoesToRedis() throws Exception {
        SealedMessage queued = message("clientLog", new HashMap<>(), "queued");
        assertTrue(RedisClient.getInstance().lpush2(queued));
        SealedMessage got = atServer(byId(queued), 15);
        assertEquals("MESSAGE_UPLOAD_QUEUE", got.getHeader().getOthers().get("MESSAGE_UPLOAD_QUEUE"));

        register();
        ClientConfig.getConfig().setProperties("redis.downstream.switch", "on");
        try {
            SealedMessage down = message("downstreamTest", to(USER), "down");
            server.push(down);
            assertTrue(waitFor(() -> {
                SealedMessage popped = RedisClient.getInstance().rpop("downstreamTest");
                return popped != null && popped.getHeader().getMsgId().equals(down.getHeader().getMsgId());
            }, 10));
            assertNull(atListener(byId(down), 0));
        } finally {
            ClientConfig.getConfig().setProperties("redis.downstream.switch", "off");
        }
    }

    @Test
    void fileInScanDirIsZippedAndUploaded() throws Exception {
        Path dir = Paths.get(conf.getProperty("scanDir"));
        Files.createDirectories(dir);
        Files.write(dir.resolve("report.txt"), "月度报表".getBytes(StandardCharsets.UTF_8));

        SealedMessage got = atServer(m -> "clientUploadFile".equals(m.getHeader().getRequestName())
                && "report.txt.zip".equals(m.getHeader().getOthers().get("fileName")), 15);
        assertEquals("file", got.getHeader().getType());
        assertEquals("file-server", got.getHeader().getOthers().get("desUserId"));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(((FileWrap) got.getPayload().getObj()).getFileBytes()))) {
            assertEquals("/report.txt", zip.getNextEntry().getName());
            assertEquals("月度报表", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
        // 已上传的文件记入 important.txt，不再上传
        assertTrue(waitFor(() -> Files.readAllLines(dir.resolve("important.txt")).contains(MD5Util.getHexMD5Str("report.txt", 16))
                && Files.notExists(dir.resolve("report.txt.zip")), 5));
    }

    @Test
    void exceptionHandlerReportsToTheServer() throws Exception {
        ExceptionHandler.doHandler("磁盘已满");
        SealedMessage got = atServer(m -> "clientLogUpload".equals(m.getHeader().getRequestName())
                && "磁盘已满".equals(m.getHeader().getOthers().get("exception_msg")), 10);
        assertEquals(USER, got.getHeader().getUserId());
        assertEquals("[\"3\"]", got.getHeader().getOthers().get("others_destinations"));
    }

    @Test
    void eachQueuedExceptionIsReportedWithItsOwnMessage() throws Exception {
        ExceptionHandler.doHandler("first failure");
        ExceptionHandler.doHandler("second failure");
        assertNotNull(atServer(m -> "clientLogUpload".equals(m.getHeader().getRequestName())
                && "first failure".equals(m.getHeader().getOthers().get("exception_msg")), 10));
        assertNotNull(atServer(m -> "clientLogUpload".equals(m.getHeader().getRequestName())
                && "second failure".equals(m.getHeader().getOthers().get("exception_msg")), 10));
    }

    @Test
    void fileThatCannotBeReadIsNotReportedAsUploaded() throws Exception {
        assertFalse(FileTransferUtil.doTransferFile(new File("missing.txt.zip"), "file-server"));
    }

    @Test
    void coreClientIsUpdatedStartedAndUninstalled() throws Exception {
        register();
        File jar = coreClientJar();
        FileWrap wrap = new FileWrap();
        wrap.setFileBytes(Files.readAllBytes(jar.toPath()));
        wrap.setFileName("core-client-2.jar");
        wrap.setFileMd5(MD5Util.getMD5ByFile(jar));

        Map<String, String> others = to(USER);
        others.put("commond", "update");
        server.push(message("clientCoreUpdate", others, wrap));
        assertNotNull(atServer(m -> "clientCoreUpdateFinished".equals(m.getHeader().getRequestName()), 10));
        assertTrue(Files.exists(Paths.get("core", "core-client-2.jar")));
        assertEquals("core-client-2.jar", load(Paths.get("client.properties")).getProperty("client.upgrade.filename"));
        assertTrue(waitFor(() -> "start".equals(System.getProperty("core.client")), 25));

        Map<String, String> uninstall = to(USER);
        uninstall.put("commond", "uninstall");
        server.push(message("clientCoreUpdate", uninstall, ""));
        assertTrue(waitFor(() -> "stopped".equals(System.getProperty("core.client")), 10));
    }

    @Test
    void coreClientThatFailsToStartIsLeftForTheDaemonToRestart() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        ClientConfig.getConfig().setProperties("client.main.class", "testcore.Missing");
        try {
            CoreClientDeamonThread.clientContext.start();
            new CoreClientMainThread("core-client-test").call();
            assertEquals(ClientState.INITIALIZE, CoreClientDeamonThread.clientContext.getState());
        } finally {
            ClientConfig.getConfig().setProperties("client.main.class", "testcore.CoreMain");
            Thread.currentThread().setContextClassLoader(loader);
        }
    }

    @Test
    void dmzProxyAnswersFromTheOrderCode() {
        Map<String, String> notFound = DMZAgency.newDMZProxy().enter(OrderBuilder.newBuilder()
                .addOrderNo("SO-1").addCode(OrderQueryCode.E_NOT_FOUND).addCustomMsg("门店 A").builder());
        assertEquals("1", notFound.get("isValid"));
        assertEquals("订单：SO-1；业务系统未查询到该订单，请确认订单号是否正确 ，门店 A", notFound.get("validMsg"));

        Map<String, String> ok = DMZAgency.newDMZProxy().enter(OrderBuilder.newBuilder()
                .addOrderNo("SO-2").addCode(OrderQueryCode.S_SUCCESS).builder());
        assertEquals("0", ok.get("isValid"));
        assertEquals("订单：SO-2；查询成功", ok.get("validMsg"));
        // 未配置提示语时用默认提示
        assertEquals("订单：SO-3；该订单已开票，不能重复开具", DMZAgency.newDMZProxy().enter(OrderBuilder.newBuilder()
                .addOrderNo("SO-3").addCode(OrderQueryCode.E_INVOICE_OPENED).builder()).get("validMsg"));
        assertThrows(RuntimeException.class, () -> DMZAgency.newDMZProxy().enter(OrderBuilder.newBuilder().addOrderNo("SO-4").builder()));
    }

    @Test
    void runCommandStartsAndStopsThroughTheStopPort() throws Exception {
        Path dir = Files.createDirectories(Paths.get("run"));
        Properties run = new Properties();
        run.putAll(conf);
        run.setProperty("client.userId", "run-client");
        run.setProperty("event.stopserver.port", String.valueOf(freePort()));
        run.setProperty("redis.consumers.listener.switch", "off");
        store(run, dir.resolve("client.properties"));
        Files.createDirectories(dir.resolve("upload"));
        Files.write(dir.resolve("upload/hello.txt"), "hi".getBytes());

        Process client = java(dir, "start");
        try {
            // the started client is connected: its upload reaches the server under its user id
            assertTrue(waitFor(() -> server.isConnected("run-client"), 30));
            // the heartbeat listener keeps the channel alive
            assertTrue(waitFor(() -> server.getLastKeepAlived("run-client") != null, 10));
            Process stop = java(dir, "stop");
            assertTrue(stop.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, stop.exitValue());
            assertTrue(client.waitFor(30, TimeUnit.SECONDS));
        } finally {
            client.destroyForcibly();
        }
    }

    // ---------------------------------------------------------------- helpers

    static Process java(Path dir, String command) throws Exception {
        return new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.base/java.net=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), RunCommand.class.getName(), command)
                .directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve(command + ".log").toFile()).start();
    }

    /** a core client jar: testcore.CoreMain, main() and stop() record themselves in the system property core.client */
    static File coreClientJar() throws Exception {
        Path src = Files.createDirectories(Paths.get("corejar/testcore"));
        Files.write(src.resolve("CoreMain.java"), ("package testcore; public class CoreMain {"
                + " public static void main(String[] a) { System.setProperty(\"core.client\", a[0]); }"
                + " public void stop() { System.setProperty(\"core.client\", \"stopped\"); } }").getBytes());
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.resolve("CoreMain.java").toString()));
        File jar = new File("corejar/core-client.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("testcore/CoreMain.class"));
            out.write(Files.readAllBytes(src.resolve("CoreMain.class")));
        }
        return jar;
    }

    /** the server knows a client by the user id of its first message */
    static void register() throws Exception {
        SealedMessage hello = message("clientLog", new HashMap<>(), "register");
        service.send(hello);
        atServer(byId(hello), 10);
    }

    static SealedMessage message(String requestName, Map<String, String> others, Object payload) {
        return new SealedMessage(new SealedMessage.Header(USER, requestName, others), new SealedMessage.Payload(payload));
    }

    static Map<String, String> to(String userId) {
        Map<String, String> others = new HashMap<>();
        others.put("others_destinations", "[\"" + userId + "\"]");
        return others;
    }

    static Predicate<SealedMessage> byId(SealedMessage msg) {
        return m -> msg.getHeader().getMsgId().equals(m.getHeader().getMsgId());
    }

    static SealedMessage atServer(Predicate<SealedMessage> p, int seconds) throws InterruptedException {
        return find(server.getReceived(), atServer, p, seconds);
    }

    static SealedMessage atListener(Predicate<SealedMessage> p, int seconds) throws InterruptedException {
        return find(listened, atListener, p, seconds);
    }

    static SealedMessage find(BlockingQueue<SealedMessage> queue, List<SealedMessage> seen, Predicate<SealedMessage> p, int seconds)
            throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        do {
            for (SealedMessage m; (m = queue.poll()) != null; ) {
                seen.add(m);
            }
            for (SealedMessage m : seen) {
                if (p.test(m)) {
                    return m;
                }
            }
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static boolean waitFor(Check check, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(200);
        }
        return true;
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static void store(Properties p, Path file) throws Exception {
        try (OutputStream out = Files.newOutputStream(file)) {
            p.store(out, null);
        }
    }

    static Properties load(Path file) throws Exception {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            p.load(in);
        }
        return p;
    }
}
