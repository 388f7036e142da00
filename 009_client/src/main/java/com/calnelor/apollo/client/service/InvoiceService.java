package com.calnelor.apollo.client.service;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.entity.InvoiceChange;
import com.calnelor.apollo.client.entity.InvoiceCheckJnls;
import com.calnelor.apollo.client.entity.InvoiceImg;
import com.calnelor.apollo.client.entity.Settlement;

/**
 * 发票业务类
 */
public interface InvoiceService {
    /**
     * 结算单数据上传
     *
     * @param settlement
     * @return
     */
    JSONObject settlementUpload(Settlement settlement);

    /**
     * 票据变更流转
     *
     * @param invoiceChange
     * @return
     */
    JSONObject invoiceChange(InvoiceChange invoiceChange);

    /**
     * 发票影像上传
     *
     * @param invoiceImg
     * @return
     */
    JSONObject invoiceUpload(InvoiceImg invoiceImg);

    /**
     * 查验接口调用
     *
     * @param invoiceCheckJnls
     * @return
     */
    JSONObject invoiceVerifyToOpenApi(InvoiceCheckJnls invoiceCheckJnls);

    /**
     * 结算单反馈
     *
     * @param jsonObject
     * @return
     */
    String settlementResult(JSONObject jsonObject);

    /**
     * 处理识别结果并回传
     *
     * @param jsonObject
     * @return
     */
    String invoicePullRecognitionResult(JSONObject jsonObject);

    /**
     * 查验接口回调，调用客户接口返回查验结果
     *
     * @param jsonObject
     * @return
     */
    String invoiceVerifyResult(JSONObject jsonObject);

    /**
     * 销项发票协同
     *
     * @param jsonObject
     * @return
     */
    String pushSellerInvoice(JSONObject jsonObject);

    /**
     * 进项发票协同
     *
     * @param jsonObject
     * @return
     */
    String pushPursellerInvoice(JSONObject jsonObject);
}
