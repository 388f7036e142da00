/*
 * Binds properties under the calnelor.janus prefix into a bean, with Lombok generating accessors.
 */
package com.calnelor.apollo.client.pojo;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * url配置
 */
@ConfigurationProperties("calnelor.janus")
@Component
@Data
public class JanusUrl {

    private String groupFlag;

    private String tcp;

    /**
     * Stays 0 when the property is not set.
     */
    private int port;

    /**
     * Stamped into the header of every message and receipt sent by SalesResultListener.
     */
    private String customerNo;

    private String sendUrl;

    private String authentication;

    private String appKey;

    private String uiaSign;

    /**
     * 识别验真
     */
    private String recogAction;

    /**
     * 用于下所有验真
     */
    private String verifyAction;

    /**
     * 用于调所有验真，是否申请相关的接口
     */
    private String applyBillAction;

    /**
     * 用于推动微票税务发票状态
     */
    private String modifyTpStatusAction;

    /**
     * Overrides the Lombok toString and prints every field, including authentication and appKey.
     */
    @Override
    public String toString() {
        return "JanusUrl(groupFlag=" + this.getGroupFlag() + ", tcp=" + this.getTcp() + ", port=" + this.getPort() + ", customerNo=" + this.getCustomerNo() + ", sendUrl=" + this.getSendUrl() + ", authentication=" + this.getAuthentication() + ", appKey=" + this.getAppKey() + ", uiaSign=" + this.getUiaSign() + ", recogAction=" + this.getRecogAction() + ", verifyAction=" + this.getVerifyAction() + ", applyBillAction=" + this.getApplyBillAction() + ", modifyTpStatusAction=" + this.getModifyTpStatusAction() + ")";
    }
}
