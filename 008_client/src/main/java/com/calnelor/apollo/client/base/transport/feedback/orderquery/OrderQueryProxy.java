package com.calnelor.apollo.client.base.transport.feedback.orderquery;

import com.calnelor.apollo.client.base.transport.feedback.AbstractPrototype;
import com.calnelor.apollo.client.base.transport.feedback.IMsgProxy;

import java.util.Map;

public class OrderQueryProxy implements IMsgProxy {

    private IMsgProxy agent;

    public OrderQueryProxy(IMsgProxy agent) {
        this.agent = agent;
    }

    @Override
    public Map<String, String> enter(AbstractPrototype ap) {
        if(!(ap instanceof Order)){
            throw new RuntimeException("订单类型不匹配无法处理！");
        }
        return agent.enter(ap);
    }
}
