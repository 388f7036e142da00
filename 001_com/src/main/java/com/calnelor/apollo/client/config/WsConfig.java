package com.calnelor.apollo.client.config;

import com.calnelor.apollo.client.ws.InvoiceAuthService;
import com.calnelor.apollo.client.ws.SalesBillUploadService;

import javax.xml.ws.Endpoint;

import org.apache.cxf.bus.spring.SpringBus;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.transport.servlet.CXFServlet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WsConfig {

  @Autowired
  private SalesBillUploadService salesBillUploadService;

  @Autowired
  private InvoiceAuthService invoiceAuthService;

  @Bean(name = "cxf")
  public SpringBus springBus() {
    SpringBus springBus = new SpringBus();
    return springBus;
  }

  @Bean(name = "cxfServlet")
  public ServletRegistrationBean dispatcherServlet() {
    return new ServletRegistrationBean(new CXFServlet(), "/ws/*");
  }


  @Bean
  public Endpoint billUploadEndpoint() {
    // Inside a @Configuration class, calling springBus() returns the singleton bean through
    // Spring's proxy, so both endpoints share the bus named cxf.
    EndpointImpl endpoint = new EndpointImpl(springBus(), salesBillUploadService);
    endpoint.publish("/salesBillUpload");
    return endpoint;
  }

  @Bean
  public Endpoint invoiceAuthEndpoint(){
    EndpointImpl endpoint = new EndpointImpl(springBus(), invoiceAuthService);
    endpoint.publish("/invoiceAuthUpload");
    return endpoint;
  }
}
