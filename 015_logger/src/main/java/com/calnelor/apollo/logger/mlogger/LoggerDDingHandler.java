/*
 * Turns each error(...) log call into a Markdown alert and posts it on WarnEventBus as a
 * DDErrorEvent, but only while "isDDEnable" is set in EmailConfig. The message has the environment
 * title as a level-2 header, followed by labelled sections for user, client, hint and exception.
 * The user and client sections come from cached ClientConfig values, and the hint and exception
 * sections come from the shared formatting helper.
 */
package com.calnelor.apollo.logger.mlogger;

import com.calnelor.apollo.config.ClientConfig;
import com.calnelor.apollo.config.EmailConfig;
import com.calnelor.apollo.logger.mlogger.dding.MarkdownMessage;
import com.calnelor.apollo.logger.mlogger.msgbus.DDErrorEvent;
import com.calnelor.apollo.logger.mlogger.msgbus.WarnEventBus;

import java.lang.reflect.Method;
import java.util.StringJoiner;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.helpers.FormattingTuple;

public class LoggerDDingHandler implements ILoggerHandler {
    /**
     * Filled on the first enabled error call and kept for the life of this handler. If
     * "client.userId" is null in config, both fields are read again on every call.
     */
    private volatile String userId = null;

    private volatile String clientName = null;


    @Override
    public void doBefore(Method method, Object[] args) {

    }

    @Override
    public void doAfter(Method method, Object[] args) {
        // miss is checked first, so only error calls read the enable flag.
        if (!miss(method) && EmailConfig.getConfig().getBooleanProperty("isDDEnable", false)) {
            if (this.userId == null) {
                this.userId = ClientConfig.getConfig().getProperty("client.userId");
                this.clientName = ClientConfig.getConfig().getProperty("client.upgrade.filename");
            }
            if (ArrayUtils.isNotEmpty(args)) {
                FormattingTuple ft = getFormattingTuple(args);
                if (ft != null) {
                    // The formatted message is used as the alert title and repeated in the hint
                    // section.
                    String title = ft.getMessage();
                    String envTitle = EmailConfig.getConfig().getProperty("title");
                    MarkdownMessage ddMsg = new MarkdownMessage();
                    ddMsg.setTitle(title);
                    ddMsg.add(MarkdownMessage.getHeaderText(2, envTitle));
                    ddMsg.add(MarkdownMessage.getReferenceText(MarkdownMessage.getBoldText("用户：")));
                    ddMsg.add(this.userId);
                    ddMsg.add("\n\n");
                    ddMsg.add(MarkdownMessage.getReferenceText(MarkdownMessage.getBoldText("客户端：")));
                    ddMsg.add(this.clientName);
                    ddMsg.add("\n\n");
                    ddMsg.add(MarkdownMessage.getReferenceText(MarkdownMessage.getBoldText("提示：")));
                    ddMsg.add(ft.getMessage());
                    ddMsg.add("\n\n");
                    ddMsg.add(MarkdownMessage.getReferenceText(MarkdownMessage.getBoldText("异常：")));
                    Throwable tr = ft.getThrowable();
                    StringJoiner sj = new StringJoiner("\n");
                    // The exception section holds the throwable's message, at most five stack
                    // frames and then "... ...". A throwable with 12 frames shows frames 0 to 4.
                    // Without a throwable the section reads "空".
                    if (tr != null) {
                        sj.add(tr.getMessage());
                        int eLen = Math.min(5, ArrayUtils.getLength(tr.getStackTrace()));
                        for (int i = 0; i < eLen; i++) {
                            sj.add(tr.getStackTrace()[i].toString());
                        }
                        sj.add("... ...");
                    } else {
                        sj.add("空");
                    }
                    ddMsg.add(sj.toString());
                    ddMsg.add("\n\n");

                    DDErrorEvent event = new DDErrorEvent();
                    event.setMsg(ddMsg);
                    WarnEventBus.bus.post(event);
                }
            }
        }

    }

    @Override
    public boolean miss(Method method) {
        // Only methods named "error", with every overload, are handled.
        return !StringUtils.equalsAny(method.getName(), "error");
    }
}
