/*
 * Receives DDErrorEvent from WarnEventBus and forwards its MarkdownMessage to ApolloDdingFactory's
 * ddingMarkdown, after logging an info line.
 */
package com.calnelor.apollo.logger.mlogger.msgbus;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.calnelor.apollo.logger.ApolloDdingFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 发送错误信息至钉钉机器人
 */
public class DDErrorListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Subscribe
    @AllowConcurrentEvents
    public void sub(DDErrorEvent event){
        logger.info("钉钉异常通知... ...");
        ApolloDdingFactory.getFactory()
                .ddingMarkdown(event.getMsg());
    }
}
