/*
 * Receives ErrorMailEvent from WarnEventBus and passes its error text to ApolloEmailFactory's
 * sendEmail, after logging an info line.
 */
package com.calnelor.apollo.logger.mlogger.msgbus;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.calnelor.apollo.logger.ApolloEmailFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 发送错误信息至邮箱监听
 */
public class ErrorMailListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Subscribe
    @AllowConcurrentEvents
    public void sub(ErrorMailEvent event){
        logger.info("邮件异常通知... ...");
        ApolloEmailFactory.getFactory().sendEmail(event.getErrMsg());
    }
}
