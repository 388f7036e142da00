/*
 * Connects the client to its message server when Spring hands this bean its context. It reads the
 * user id, server ip and port from ClientConfig and registers a new ReceiveMsgListener on the
 * MCFactory instance for them. The context callback acts as a startup hook and runs once for each
 * context, during bean initialisation.
 */
package com.calnelor.apollo.client.config;

import com.calnelor.apollo.client.listener.ReceiveMsgListener;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.config.ClientConfig;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ApplicationWare implements
        ApplicationContextAware {


    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        MCFactory.getInstance(ClientConfig.getConfig().getProperty("client.userId"),
                ClientConfig.getConfig().getProperty("netty.server.ip"),
                ClientConfig.getConfig().getIntProperty("netty.server.port")).registerListener(new ReceiveMsgListener());

    }
}
