package com.calnelor.apollo.core.domain.applybill;

import java.util.List;

/**
 * 开票申请单
 */
public class ApplyBillParam {

    private List<OrderMainParam> main;//结算单单头

    private List<InvoiceTitleParam> title;

    private List<InvoiceUserParam> user;

    /**
     * 合并申请组FLAG，申请组FLAG相同的单据会合票
     */
    private String groupFlag;

    public List<OrderMainParam> getMain() {
        return main;
    }

    public void setMain(List<OrderMainParam> main) {
        this.main = main;
    }

    public List<InvoiceTitleParam> getTitle() {
        return title;
    }

    public void setTitle(List<InvoiceTitleParam> title) {
        this.title = title;
    }

    public List<InvoiceUserParam> getUser() {
        return user;
    }

    public void setUser(List<InvoiceUserParam> user) {
        this.user = user;
    }

    public String getGroupFlag() {
        return groupFlag;
    }

    public void setGroupFlag(String groupFlag) {
        this.groupFlag = groupFlag;
    }
}
