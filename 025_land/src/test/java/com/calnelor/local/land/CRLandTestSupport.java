package com.calnelor.local.land;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.ssdp.SsdpUtils;
import com.calnelor.stub.platform.PlatformApiStub;
import com.calnelor.stub.ssdp.SsdpBusinessStub;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.function.BooleanSupplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.junit.jupiter.api.Assertions.fail;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * CRLandApplication for the endpoint tests (README settings, -Denv=LOCAL from the pom, MariaDB/Redis/RabbitMQ on
 * localhost) with its own customer number, so its feedback and async queues are not shared with another running
 * gateway. The platform and business-system stand-ins run in-process on free ports: the platform address and every
 * {@code local.ssdp.services.<name>} of application.yml point at them.
 * <p>
 * Closed after the class: MyBatis-Plus (TableInfo, used by saveBatch and Db) and SpringUtils keep the last context
 * started in this JVM, so a test class must run on the newest one.
 */
@DirtiesContext
@SpringBootTest(classes = CRLandApplication.class, properties = "local.global.customerNo=crland12")
@AutoConfigureMockMvc
public abstract class CRLandTestSupport {

    protected static final HttpServer PLATFORM;
    protected static final HttpServer BUSINESS;

    static {
        try {
            PLATFORM = PlatformApiStub.start(0);
            BUSINESS = SsdpBusinessStub.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void standIns(DynamicPropertyRegistry registry) {
        String platform = "http://localhost:" + PLATFORM.getAddress().getPort();
        registry.add("openapi.normal.default.base-url", () -> platform);
        registry.add("xforce.baseUrl", () -> platform);
        String prefix = "local.ssdp.services.";
        YamlPropertiesFactoryBean yaml = new YamlPropertiesFactoryBean();
        yaml.setResources(new ClassPathResource("application.yml"));
        yaml.getObject().stringPropertyNames().stream().filter(k -> k.startsWith(prefix)).forEach(k -> registry.add(k,
                () -> "http://localhost:" + BUSINESS.getAddress().getPort() + "/" + k.substring(prefix.length())));
    }

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;

    /** POST a JSON body, the answer as JSON */
    protected JSONObject post(String path, Object body) throws Exception {
        String answer = mvc.perform(MockMvcRequestBuilders.post(path).contentType(MediaType.APPLICATION_JSON)
                        .content(body instanceof String ? (String) body : JSON.toJSONString(body)))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSON.parseObject(answer);
    }

    /** POST {"BUS_DATA": data} as a business system does; data may be lenient JSON text */
    protected JSONObject ssdp(String path, Object data) throws Exception {
        return post(path, new JSONObject().fluentPut(SsdpUtils.BUS_DATA, data instanceof String ? JSON.parse((String) data) : data));
    }

    /** waits (up to 10 s) for what is written asynchronously: statistics rows, API logs, pushes */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    /** waits for a row whose column holds value */
    protected void awaitRow(String table, String column, String value) throws InterruptedException {
        await(table + " " + value, () -> jdbc.queryForObject(
                "SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ?", Integer.class, value) > 0);
    }

    /** /devOps/statInvInvoice/total of this month */
    protected JSONObject totals() throws Exception {
        String answer = mvc.perform(MockMvcRequestBuilders.get("/devOps/statInvInvoice/total").param("invoiceDate", YearMonth.now().toString()))
                .andReturn().getResponse().getContentAsString();
        return JSON.parseObject(answer).getJSONArray("data").getJSONObject(0);
    }

    protected static String uid() {
        return Long.toString(System.nanoTime(), 36).toUpperCase();
    }
}
