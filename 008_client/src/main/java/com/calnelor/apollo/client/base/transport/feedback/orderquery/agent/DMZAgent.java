package com.calnelor.apollo.client.base.transport.feedback.orderquery.agent;

import com.google.common.collect.Maps;
import com.calnelor.apollo.client.base.transport.feedback.AbstractPrototype;
import com.calnelor.apollo.client.base.transport.feedback.IMsgProxy;
import com.calnelor.apollo.client.base.transport.feedback.orderquery.Order;
import com.calnelor.apollo.client.base.transport.feedback.orderquery.OrderQueryCode;
import com.calnelor.apollo.config.ClientConfig;

import java.util.Map;
import java.util.Objects;

public class DMZAgent implements IMsgProxy {

    private static final String DMZ_ERROR_PROMPT = "order.prompt.";

    @Override
    public Map<String,String> enter(AbstractPrototype ap) {
        Order order = (Order)ap;
        String orderNo = order.getOrderNo();
        OrderQueryCode code = order.getCode();
        if(Objects.isNull(orderNo) || Objects.isNull(code)){
            throw new RuntimeException("订单orderNo 或 code 不能为空！");
        }
        String customMsg = order.getCustomMsg();
        String sampleMsg = Objects.isNull(customMsg)?"订单："+orderNo+"；%s":"订单："+orderNo+"；%s ，"+customMsg;
        ClientConfig clientConf = ClientConfig.getConfig();
        Map<String,String> others = Maps.newHashMap();
        int iCode = code.getCode();
        if(iCode == OrderQueryCode.S_SUCCESS.getCode()){
            others.put("isValid","0");
        }else{
            others.put("isValid","1");
        }
        String cnfMsg = "未知错误";
        String index = DMZ_ERROR_PROMPT+iCode;
        switch (code){
            case S_SUCCESS:
                cnfMsg = clientConf.getProperty(index,"query success");
                break;
            case E_API_EXCEPTION:
                cnfMsg = clientConf.getProperty(index,"订单业务系统查询接口异常，请联系系统管理员");
                break;
            case E_API_TIME_OUT:
                cnfMsg = clientConf.getProperty(index,"订单业务系统查询缓慢，请稍后再试");
                break;
            case E_CHECK_ERROR:
                cnfMsg = clientConf.getProperty(index,"订单属性校验失败");
                break;
            case E_INVOICE_OPENED:
                cnfMsg = clientConf.getProperty(index,"该订单已开票，不能重复开具");
                break;
            case E_NOT_FOUND:
                cnfMsg = clientConf.getProperty(index,"订单业务系统未查询到该订单，请确认订单号是否正确");
                break;
            default:
                break;
        }
        others.put("validMsg",String.format(sampleMsg,cnfMsg));
        return others;
    }
}
