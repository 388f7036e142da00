package com.calnelor.apollo.client.base.transport.feedback.orderquery.factory;

import com.calnelor.apollo.client.base.transport.feedback.orderquery.OrderQueryProxy;
import com.calnelor.apollo.client.base.transport.feedback.orderquery.agent.DMZAgent;

public class DMZAgency {

    private DMZAgency() {}

    public static OrderQueryProxy newDMZProxy(){
        return new OrderQueryProxy(new DMZAgent());
    }

}
