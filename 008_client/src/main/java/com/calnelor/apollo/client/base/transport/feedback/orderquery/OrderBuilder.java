package com.calnelor.apollo.client.base.transport.feedback.orderquery;

public class OrderBuilder {

    private Order order;

    private OrderBuilder(Order order) {
        this.order = order;
    }

    public static OrderBuilder newBuilder(){
        return new OrderBuilder(new Order());
    }

    public OrderBuilder addOrderNo(String orderNo){
        order.setOrderNo(orderNo);
        return this;
    }

    public OrderBuilder addCode(OrderQueryCode code){
        order.setCode(code);
        return this;
    }

    public OrderBuilder addCustomMsg(String customMsg){
        order.setCustomMsg(customMsg);
        return this;
    }

    public Order builder(){
        return order;
    }
}
