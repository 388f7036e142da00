package com.calnelor.apollo.client.example;

import com.calnelor.apollo.client.listener.handle.SalesResultListener;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.pojo.JanusUrl;
import com.calnelor.apollo.client.utils.OpenApiDeal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.PropertySource;

/**
 * 示例宿主：提供 MCFactory bean（连消息服务替身）并注册 SalesResultListener，再经 OpenApiDeal 向平台替身上传一张结算单。
 * 设置见 sales-result-example.properties
 */
@SpringBootApplication(scanBasePackageClasses = {SalesResultExample.class, SalesResultListener.class, JanusUrl.class, OpenApiDeal.class})
@PropertySource("classpath:sales-result-example.properties")
public class SalesResultExample {
    private static final Logger log = LoggerFactory.getLogger(SalesResultExample.class);

    @Bean
    public MCFactory mcFactory(JanusUrl janusUrl) {
        return MCFactory.getInstance(janusUrl.getCustomerNo(), janusUrl.getTcp(), janusUrl.getPort());
    }

    public static void main(String[] args) {
        SpringApplication app = new SpringApplication(SalesResultExample.class);
        // 处理类在初始化时经 getBeansWithAnnotation 取到自己（Boot 2.6 起默认禁止循环引用）
        app.setAllowCircularReferences(true);
        ConfigurableApplicationContext context = app.run(args);
        context.getBean(MCFactory.class).registerListener(context.getBean(SalesResultListener.class));

        JanusUrl janusUrl = context.getBean(JanusUrl.class);
        String bill = "{\"appKey\":\"" + janusUrl.getAppKey() + "\",\"requestData\":{\"main\":[{\"posNo\":\"S-1\",\"details\":[{\"itemName\":\"轮胎\"}]}]}}";
        log.info("平台应答：{}", context.getBean(OpenApiDeal.class).getSendPost(janusUrl.getApplyBillAction(), "", bill, "", "S-1"));
    }
}
