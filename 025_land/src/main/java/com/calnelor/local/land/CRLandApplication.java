/*
 * Starts the Spring Boot application and widens component scanning to the shared config package
 * and every package under the local root.
 */
package com.calnelor.local.land;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = {
        "com.calnelor.common.config",
        "com.calnelor.local"
})
public class CRLandApplication {

	// Hands control to Spring, which builds the context from the scan roots on the class
	// annotation.
	public static void main(String[] args) {
		SpringApplication.run(CRLandApplication.class, args);
	}
}
