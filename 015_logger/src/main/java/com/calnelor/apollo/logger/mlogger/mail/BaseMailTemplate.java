/*
 * Builds an HTML notification mail body by joining fixed markup fragments around a title, client
 * name, label and a two-column details table. Subclasses collect rows through addInfo and
 * addClientName and implement the no-argument makeContent. Callers then call end(), which renders
 * once and caches the result. From then on addInfo and the subclasses' checked adders throw, so
 * every row must be added before end().
 */
package com.calnelor.apollo.logger.mlogger.mail;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.StringJoiner;

public abstract class BaseMailTemplate {
    /**
     * Ends inside an open font tag, so the title added next becomes the banner text.
     */
    protected static final String HEADER = "<html>" +
            "<head></head>" +
            "<body>" +
            "<div style=\"width:900px;text-align:left;color:#000;background:#eee;\">" +
            "<div style=\"padding:72px 100px\">" +
            "<div style=\"height:71px;background:#51a0e3;\">" +
            "<font size=\"8\"face=\"楷体\"color=\"white\">";
    /**
     * Closes the banner, opens the greeting and leaves an anchor open for the client name.
     */
    protected static final String HEADER1 = "</font></div>" +
            "<div style=\"padding:37px 0 81px 0;border:1px solid #e7e7e7;font-size:14px;color:#6e6e6e;background:#FFF;\">" +
            "<div style=\"padding:0 0 10px 41px;font-weight:bold;color:#6e6e6e;\">Dear Engineer：</div>" +
            "<div style=\"padding:0 0 26px 41px;color:#6e6e6e;\">" +
            "您的服务<span style=\"color:#efa229;font-weight:bold;\">" +
            "<a style=\"color:#efa229;text-decoration:none;cursor:text;\">";
    protected static final String HEADER11 = "</a>" +
            "</span>";
    protected static final String HEADER2 = "</div>";
    protected static final String FOOTER = "<div style=\"padding-top:24px;text-align:right;color:#999;\">" +
            "<span style=\"border-bottom:1px dashed #ccc;\"t=\"5\"times=\"\">2018-04-16</span>(本邮件由系统自动发出，请勿回复)" +
            "</div>" +
            "</div>" +
            "</div>" +
            "</div>" +
            "</body>" +
            "</html>";

    /**
     * Opens the details table; makeInfo places one row per entry between this and INFO_FOOTER.
     */
    protected static final String INFO_HEADER = "<div style=\"padding:0 0 26px 41px;\">" +
            "<table width=\"616\"cellpadding=\"0\"cellspacing=\"0\"border=\"0\"style=\"border-top:1px solid #eee;border-left:1px solid #eee;\">" +
            "<thead>" +
            "<tr>" +
            "<th colspan=\"2\"style=\"padding:10px 0;border-right:1px solid #eee;border-bottom:1px solid #eee;text-align:center;background:#f8f8f8;\">" +
            "详情列表" +
            "</th>" +
            "</tr>" +
            "</thead>" +
            "<tbody>";
    /**
     * INFO_TR1/INFO_TR11 wrap the label cell; INFO_TR2/INFO_TR21 wrap the value cell, which is
     * shown in red.
     */
    protected static final String INFO_TR1 = "<tr><td style=\"padding:10px 0;border-right:1px solid #eee;border-bottom:1px solid #eee;text-align:center;\">";
    protected static final String INFO_TR11 = "</td>";

    protected static final String INFO_TR2 = "<td style=\"padding:10px 0 10px 40px;border-right:1px solid #eee;border-bottom:1px solid #eee;color:#ff0000;\">";
    protected static final String INFO_TR21 = "</td></tr>";
    protected static final String INFO_FOOTER = "</tbody>" +
            "</table>" +
            "</div>";

    /**
     * Label-to-value rows. A repeated label overwrites the earlier value, and HashMap iteration
     * means table rows need not follow insertion order.
     */
    protected Map<String, String> infos = Maps.newHashMap();
    /**
     * Set only by end(); once true, checkEnd rejects further rows.
     */
    private boolean isEnd = false;
    protected String content;
    protected String clientName;

    /**
     * 生成 标题，客户端名称
     */
    protected StringJoiner makeContent(String clientName, String title, String label){
        // Empty delimiter with HEADER and FOOTER as prefix and suffix. The joiner itself is
        // returned so a subclass can add more markup, as ErrorMailTemplate does, which still lands
        // before FOOTER when toString runs.
        StringJoiner sj = new StringJoiner("", HEADER, FOOTER);
        return sj.add(title)
                .add(HEADER1)
                .add(clientName)
                .add(HEADER11)
                .add(label)
                .add(HEADER2)
                .add(makeInfo());
    }

    /**
     * 生成详情
     */
    protected String makeInfo(){
        // With no rows the result is just the table heading and closing tags.
        StringJoiner sj = new StringJoiner("", INFO_HEADER, INFO_FOOTER);
        infos.forEach((k,v)->{
            sj.add(INFO_TR1)
                    .add(k)
                    .add(INFO_TR11)
                    .add(INFO_TR2)
                    .add(v)
                    .add(INFO_TR21);
        });
        return sj.toString();
    }

    public String end(){
        // The first call renders through the subclass and caches; later calls return the same
        // string without re-rendering.
        if(content == null) {
            isEnd = true;
            content = makeContent();
        }
        return content;
    }

    protected void checkEnd(){
        if(isEnd){
            throw new RuntimeException("邮件模板已经使用");
        }
    }

    /**
     * T is inferred from the call site, so a chain can end by returning a subclass type without a
     * cast.
     */
    public <T extends BaseMailTemplate> T addInfo(String label, String msg){
        checkEnd();
        infos.put(label, msg);
        return (T)this;
    }

    public <T extends BaseMailTemplate> T addClientName(String clientName){
        this.clientName = clientName;
        return (T)this;
    }

    /**
     * 生成完整的邮件内容
     */
    protected abstract String makeContent();
}
