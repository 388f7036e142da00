package com.calnelor.apollo.client.base.transport.feedback.orderquery;

import com.calnelor.apollo.client.base.transport.feedback.AbstractPrototype;

/**
 * 订单查询反馈
 */
public class Order extends AbstractPrototype {

    private String orderNo;

    private OrderQueryCode code;

    private String customMsg;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public OrderQueryCode getCode() {
        return code;
    }

    public void setCode(OrderQueryCode code) {
        this.code = code;
    }

    public String getCustomMsg() {
        return customMsg;
    }

    public void setCustomMsg(String customMsg) {
        this.customMsg = customMsg;
    }
}
