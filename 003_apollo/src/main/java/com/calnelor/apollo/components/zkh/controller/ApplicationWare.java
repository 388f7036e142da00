/*
 * Hooks into Spring startup to build a netty client from configuration properties and attach a new
 * MessageListener to it.
 */
package com.calnelor.apollo.components.zkh.controller;

import com.calnelor.apollo.client.listener.MessageListener;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.config.ClientConfig;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Registers the message listener with the netty client once the Spring context is available.
 */
@Component
public class ApplicationWare implements ApplicationContextAware {

    /**
     * Spring invokes this during bean initialisation; the supplied context is never read, so only
     * the timing of the callback matters.
     */
    @Override
    public void setApplicationContext(ApplicationContext ac) throws BeansException {
        // The client user id, server host and integer server port are all read from ClientConfig
        // at this moment.
        MCFactory.getInstance(ClientConfig.getConfig().getProperty("client.userId"),
                ClientConfig.getConfig().getProperty("netty.server.ip"),
                ClientConfig.getConfig().getIntProperty("netty.server.port")
        ).registerListener(new MessageListener());
    }

}
