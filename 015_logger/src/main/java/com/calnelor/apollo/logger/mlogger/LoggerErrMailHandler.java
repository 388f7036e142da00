/*
 * Turns each error(...) log call into an error mail, built through ErrorMailTemplate from the
 * call's throwable and formatted message. The mail is posted on WarnEventBus as an ErrorMailEvent.
 */
package com.calnelor.apollo.logger.mlogger;

import com.calnelor.apollo.logger.mlogger.mail.ErrorMailTemplate;
import com.calnelor.apollo.logger.mlogger.mail.MailTemplateBuilder;
import com.calnelor.apollo.logger.mlogger.msgbus.ErrorMailEvent;
import com.calnelor.apollo.logger.mlogger.msgbus.WarnEventBus;

import java.lang.reflect.Method;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.helpers.FormattingTuple;

public class LoggerErrMailHandler implements ILoggerHandler {



    /**
     * 默认为true
     */
    private boolean sendMail = true;

    private void setSendMail(boolean sendMail) {
        this.sendMail = sendMail;
    }

    public LoggerErrMailHandler() {
        // The no-argument form sends mail.
        this(true);
    }
    public LoggerErrMailHandler(boolean sendMail) {
        this.sendMail = sendMail;
    }

    @Override
    public void doBefore(Method method, Object[] args) {

    }

    @Override
    public void doAfter(Method method, Object[] args) {
        if (!miss(method) && ArrayUtils.isNotEmpty(args)) {
            FormattingTuple ft = getFormattingTuple(args);
            if (ft != null) {
                ErrorMailTemplate mail = MailTemplateBuilder.errMail();
                // The throwable is added before the message, and it may be null when the call
                // passed no exception.
                mail.addError(ft.getThrowable()).addError(ft.getMessage());
                if (this.sendMail) {
                    ErrorMailEvent event = new ErrorMailEvent();
                    // end() finishes the template and gives the mail content carried by the event.
                    event.setErrMsg(mail.end());
                    WarnEventBus.bus.post(event);
                }
            }
        }
    }

    @Override
    public boolean miss(Method method) {
        return !"error".equals(method.getName());
    }



}
