package com.calnelor.local.ssdp.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.ssdp.SsdpUtils;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * 推送给业务系统: 按名称取地址(local.ssdp.services.&lt;name&gt;), POST {"BUS_DATA": data};
 * 应答 RETURN_CODE 等于 local.ssdp.success-code 为成功. 返回的 XResult 的 data 为业务系统的应答报文.
 */
@Service
@ConfigurationProperties(prefix = "local.ssdp")
public class SsdpService {

    private static final Logger log = LoggerFactory.getLogger(SsdpService.class);

    /**
     * 名称 -> 业务系统地址
     */
    @Getter
    @Setter
    private Map<String, String> services = new HashMap<>();

    /**
     * 业务系统应答成功的 RETURN_CODE
     */
    @Getter
    @Setter
    private String successCode = "0";

    private final RestTemplate restTemplate;

    public SsdpService(RestTemplateBuilder restTemplateBuilder) {
        this.restTemplate = restTemplateBuilder.build();
    }

    public XResult execute(String name, Object data) {
        String url = services.get(name);
        if (StringUtils.isBlank(url)) {
            log.warn("SSDP[{}] has no address (local.ssdp.services.{})", name, name);
            return XResult.fail("未配置SSDP服务 - " + name);
        }
        String request = JSON.toJSONString(new JSONObject().fluentPut(SsdpUtils.BUS_DATA, data));
        log.info("SSDP[{}] push to {}: {}", name, url, request);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        JSONObject response;
        try {
            response = JSON.parseObject(restTemplate.postForObject(url, new HttpEntity<>(request, headers), String.class));
        } catch (RestClientException e) {
            log.error("SSDP[{}] push failure", name, e);
            return XResult.fail("SSDP推送失败 - " + e.getMessage());
        }
        log.info("SSDP[{}] response: {}", name, response);
        String desc = response == null ? null : response.getString(SsdpUtils.RETURN_DESC);
        return response != null && successCode.equals(response.getString(SsdpUtils.RETURN_CODE))
                ? XResult.ok(desc, response)
                : XResult.fail(desc).setData(response);
    }
}
