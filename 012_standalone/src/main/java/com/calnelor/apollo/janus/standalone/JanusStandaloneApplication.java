/*
 * Starts the Spring Boot application, scanning components under three package roots, MyBatis
 * mappers under the mapper package and servlet components under the filters package, and enabling
 * scheduled tasks. Any Exception or Error thrown during startup is logged with its stack text and
 * ends the JVM.
 */
package com.calnelor.apollo.janus.standalone;

import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;

import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(scanBasePackages = {"com.calnelor.janus.bridgehead.core", "com.calnelor.apollo.janus.standalone", "com.calnelor.janus.framework"})
@MapperScan(basePackages = " com.calnelor.apollo.janus.standalone.mapper")
@ServletComponentScan("com.calnelor.apollo.janus.standalone.filters")
@EnableScheduling
public class JanusStandaloneApplication {
    private static final Logger log = LoggerFactory.getLogger(JanusStandaloneApplication.class);

    public static void main(String[] args) {
        try {
            // SpringApplication.run returns once the context has started, so the log line below is
            // only reached after a successful start.
            SpringApplication.run(JanusStandaloneApplication.class, args);
        } catch (Exception e) {
            log.info("JanusStandaloneApplication start error :{}", ErrorUtils.getStackMsg(e));
            // Exits with status 0 even though startup failed, so the exit code alone does not
            // reveal the failure.
            System.exit(0);
        } catch (Error e) {
            log.info("JanusStandaloneApplication start error :{}", ErrorUtils.getStackMsg(e));
            System.exit(0);
        }

        log.info("JanusStandaloneApplication started");
    }
}
