package com.calnelor.local.ssdp.servlet;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.ssdp.SsdpContext;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * The envelope's BUS_DATA reaches the @SsdpParam parameter; the result goes back with the @Ssdp codes.
 */
@SpringJUnitWebConfig(SsdpAspectTest.Config.class)
@TestPropertySource(properties = {"t.successCode=S", "t.successDesc=ok", "t.failureCode=E", "t.failureDesc=refused"})
class SsdpAspectTest {

    @Autowired
    WebApplicationContext context;

    MockMvc mvc;

    @BeforeEach
    void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    @Test
    void successAnswersWithTheSuccessCodeAndTheOriginalIsKept() throws Exception {
        mvc.perform(post("/echo").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"HEAD\":{\"id\":\"7\"},\"BUS_DATA\":{\"name\":\"n1\"}}"))
                .andExpect(jsonPath("$.RETURN_CODE").value("S"))
                .andExpect(jsonPath("$.RETURN_DESC").value("ok"))
                .andExpect(jsonPath("$.RETURN_DATA.data.name").value("n1"))
                .andExpect(jsonPath("$.RETURN_DATA.data.original").value("{\"HEAD\":{\"id\":\"7\"},\"BUS_DATA\":{\"name\":\"n1\"}}"));
    }

    @Test
    void missingFieldAnswersWithTheFailureCode() throws Exception {
        mvc.perform(post("/echo").contentType(MediaType.APPLICATION_JSON).content("{\"BUS_DATA\":{}}"))
                .andExpect(jsonPath("$.RETURN_CODE").value("E"))
                .andExpect(jsonPath("$.RETURN_DESC").value("refused:name不能为空"));
    }

    @Configuration
    @EnableWebMvc
    @EnableAspectJAutoProxy
    @Import({SsdpAspect.class, SsdpRequestBodyAdvice.class, EchoController.class})
    static class Config {
    }

    @RestController
    static class EchoController {
        @PostMapping("/echo")
        @Ssdp(name = "echo", successCode = "${t.successCode}", successDesc = "${t.successDesc}",
                failureCode = "${t.failureCode}", failureDesc = "${t.failureDesc}")
        public XResult echo(@SsdpParam @RequestBody JSONObject data) {
            if (data.getString("name") == null) {
                return XResult.fail("name不能为空");
            }
            return XResult.ok("", data.fluentPut("original", SsdpContext.current().getOriginal()));
        }
    }
}
