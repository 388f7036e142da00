package com.calnelor.apollo.client.base.transport.feedback.orderquery;

/**
 * 订单查询结果码，提示语配置项为 order.prompt.{code}
 */
public enum OrderQueryCode {

    S_SUCCESS(200),
    E_CHECK_ERROR(400),
    E_NOT_FOUND(404),
    E_INVOICE_OPENED(409),
    E_API_EXCEPTION(500),
    E_API_TIME_OUT(504);

    private final int code;

    OrderQueryCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
