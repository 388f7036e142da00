package com.calnelor.apollo.logger.mlogger.mail;

import com.calnelor.apollo.utils.ErrorUtil;

/**
 * @description: 异常消息通知邮件模板
 */
public class ErrorMailTemplate extends BaseMailTemplate{
    private Throwable err;
    private String errMsg;

    /**
     * Private, so instances come only from build().
     */
    private ErrorMailTemplate(){
        ;
    }

    public static ErrorMailTemplate build(){
        return new ErrorMailTemplate();
    }

    /**
     * Both overloads refuse changes after end(), like addInfo.
     */
    public ErrorMailTemplate addError(Throwable err){
        checkEnd();
        this.err = err;
        return this;
    }
    public ErrorMailTemplate addError(String err){
        checkEnd();
        this.errMsg = err;
        return this;
    }

    protected String makeContent(){
        // The exception block is appended to the returned joiner, so it sits after the details
        // table and before the footer.
        return super.makeContent(clientName,
                "Apollo系统异常",
                "近期发生了一次异常，请核实以下详情：").add(makeException())
                .toString();
    }

    private String makeException(){
        // The message comes first, then the text from ErrorUtil.getStackMsg when a Throwable was
        // given.
        String eMsg = errMsg + "\n";
        if(err != null){
            eMsg += ErrorUtil.getStackMsg(err);
        }

        return "<div style=\"padding:0 0 26px 41px;color:#6e6e6e;\">" + eMsg + "</div>";
    }
}
