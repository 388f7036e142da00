package com.calnelor.apollo.client.base.web.starter.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.PropertySource;

/**
 * 示例宿主：classpath 上有本 starter，设置见 starter-example.properties（指向消息服务替身 localhost:9999）
 */
@SpringBootApplication
@PropertySource("classpath:starter-example.properties")
public class StarterExample {

    public static void main(String[] args) {
        SpringApplication.run(StarterExample.class, args);
    }
}
