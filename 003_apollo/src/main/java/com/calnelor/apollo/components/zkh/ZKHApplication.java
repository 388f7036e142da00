/*
 * Boots the Spring application that serves the zkh components and the client services, with
 * MyBatis mapper scanning, async execution and scheduling switched on.
 */
package com.calnelor.apollo.components.zkh;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.data.mongo.MongoRepositoriesAutoConfiguration;
import org.springframework.boot.autoconfigure.freemarker.FreeMarkerAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@MapperScan(basePackages={"com.calnelor.apollo.components.zkh.mapper"})
@EnableAsync
@EnableScheduling 
@SpringBootApplication(exclude={FreeMarkerAutoConfiguration.class ,MongoAutoConfiguration.class,MongoDataAutoConfiguration.class,MongoRepositoriesAutoConfiguration.class})
@ComponentScan(basePackages={"com.calnelor.apollo.client","com.calnelor.apollo.components.zkh"})
public class ZKHApplication {
	
	public static void main(String[] args) {
		final SpringApplication app = new SpringApplication(ZKHApplication.class);
		app.run(args);
	}

}
