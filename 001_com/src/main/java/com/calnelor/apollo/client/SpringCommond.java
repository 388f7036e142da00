/*
 * Boots the Spring Boot application with the FreeMarker and MongoDB auto-configurations switched
 * off and scheduling enabled, which lets the @Scheduled jobs in TimingController run. main starts
 * the context and hands it to SpringContextUtil, which later code uses to look up beans by name.
 * start and stop form a second path that keeps the context in the static field so that stop can
 * close it.
 */
package com.calnelor.apollo.client;

import com.calnelor.apollo.client.utils.SpringContextUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.data.mongo.MongoRepositoriesAutoConfiguration;
import org.springframework.boot.autoconfigure.freemarker.FreeMarkerAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@SpringBootApplication(exclude = {FreeMarkerAutoConfiguration.class,MongoAutoConfiguration.class,
        MongoDataAutoConfiguration.class,MongoRepositoriesAutoConfiguration.class})
@Controller
@EnableScheduling
public class SpringCommond {

	// Only startSpring sets this field; main does not. stop passes it to SpringApplication.exit.
	public static ConfigurableApplicationContext context = null;

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 
	 * @param args
	 *            the command-line arguments
	 */
	public static void main(String[] args) {
		// This context goes to SpringContextUtil, the lookup that PurchaserInvoiceSendErpThread
		// and TimingController use through getBean.
		ApplicationContext app = SpringApplication.run(SpringCommond.class, args);

		SpringContextUtil.setApplicationContext(app);
	}

	public void start(String[] args) {
		startSpring(this, args);
	}

	protected void startSpring(SpringCommond run, String[] args) {
		this.logger.info("Starting **** Spring");
		// run.getClass() is used rather than SpringCommond.class, so a subclass passed in as run
		// becomes the primary source.
		context = SpringApplication.run(run.getClass(), args);
	}

	public void stop() {
		this.logger.info("Stoping **** Spring");
		// An empty ExitCodeGenerator array adds no exit-code contributors; exit closes the
		// context, and the int it returns is not used here.
		SpringApplication.exit(context, new ExitCodeGenerator[0]);
	}

	// Answers GET / with the view name index, which the context's view resolver turns into a page;
	// FreeMarker's resolver is excluded above.
	@RequestMapping(value = "/", method = RequestMethod.GET)
	public String index() {
		return "index";
	}

}
