package com.calnelor.apollo.logger;

import com.calnelor.apollo.logger.mlogger.LoggerProxy;
import com.calnelor.apollo.logger.mlogger.mail.MailInfo;
import com.calnelor.apollo.logger.mlogger.mail.ToInfo;

import java.util.Collections;
import java.util.Map;

/**
 * 示例：钉钉通知与按钮通知发到 webhook 替身，邮件经 SMTP（GreenMail）与 HTTP 邮件服务器替身发出，
 * LoggerProxy 的 error 同时触发钉钉与邮件两个处理器
 * (工作目录 src/test/alerts：其 email.properties 打开报警，指向本机替身 stubs/webhook 与 GreenMail，见 README)
 */
public class AlertExample {

    public static void main(String[] args) throws Exception {
        ApolloDdingFactory dding = ApolloDdingFactory.getFactory();
        System.out.println("sendDdingNotice: " + dding.sendDdingNotice("Redis 连接失败"));
        System.out.println("sendDdingNotice(receivers, token): " + dding.sendDdingNotice("队列积压", "13900000000", "other-token"));
        // 3秒内最多2条，第3条不发并静默15秒
        System.out.println("sendDdingNotice (rate limited): " + dding.sendDdingNotice("第3条"));
        Thread.sleep(15500);
        Map<String, String> btn = Collections.singletonMap("title", "查看日志");
        dding.sendButtonNotice("error", "订单{}处理失败", "处理失败", Collections.singletonList(btn), null);
        System.out.println("sendButtonNotice: sent");

        ApolloEmailFactory email = ApolloEmailFactory.getFactory();
        System.out.println("sendEmail (SMTP): " + email.sendEmail("对账异常", "<b>3 笔未匹配</b>", "ops@localhost,finance@localhost"));
        System.out.println("sendEmail(content) (SMTP): " + email.sendEmail("redis batch save 异常"));
        System.out.println("sendEmailByServer: " + (null != email.sendEmailByServer("对账异常", "3 笔未匹配", new String[]{"ops@localhost"})));
        System.out.println("sendEmailByServer(content): " + (null != email.sendEmailByServer("redis batch save 异常")));
        System.out.println("sendEmailByServer(MailInfo) without receivers: "
                + (null != email.sendEmailByServer(new MailInfo(Collections.<ToInfo>emptyList(), "无收件人", "x"))));

        Thread.sleep(3500);
        // error 日志：钉钉 markdown 与错误邮件（异步）
        LoggerProxy.getLogger(AlertExample.class).error("发票{}推送失败", "62654544", new IllegalStateException("timeout"));
        Thread.sleep(3000);
        System.exit(0);
    }
}
