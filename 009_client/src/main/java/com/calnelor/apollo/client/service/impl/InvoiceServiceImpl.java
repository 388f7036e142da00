/*
 * Bridges a client system and an invoice platform: client requests are reshaped into platform
 * payloads, and platform callbacks are reshaped and forwarded to the client's URLs. Outbound
 * platform calls go through openApiDeal.getSendPost with an action name and appKey from janusUrl,
 * except settlement upload, which is handed to salesResultListener.sendMessage. Callbacks to the
 * client are posted with HttpTools.sendPost to URLs held by tuhuUrl. Recognition callbacks either
 * start a verification through invoiceVerify and invoiceVerifyToOpenApi, or post a failure message
 * through pushRecogVerifyResultMsg, which goes the same way as invoiceVerifyResult. No state is
 * kept between calls beyond the injected collaborators.
 */
package com.calnelor.apollo.client.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.calnelor.apollo.client.entity.InvoiceChange;
import com.calnelor.apollo.client.entity.InvoiceCheckJnls;
import com.calnelor.apollo.client.entity.InvoiceImg;
import com.calnelor.apollo.client.entity.Settlement;
import com.calnelor.apollo.client.entity.SettlementDetail;
import com.calnelor.apollo.client.entity.SettlementMain;
import com.calnelor.apollo.client.enums.RecognitionResultTypeEnum;
import com.calnelor.apollo.client.listener.handle.SalesResultListener;
import com.calnelor.apollo.client.pojo.JanusUrl;
import com.calnelor.apollo.client.pojo.TuhuUrl;
import com.calnelor.apollo.client.service.InvoiceService;
import com.calnelor.apollo.client.utils.CommonTools;
import com.calnelor.apollo.client.utils.FileDownloadUtil;
import com.calnelor.apollo.client.utils.HttpTools;
import com.calnelor.apollo.client.utils.OpenApiDeal;
import com.calnelor.apollo.client.utils.RespData;
import com.calnelor.apollo.client.utils.ResponseData;
import com.calnelor.apollo.client.utils.ResponseUtil;
import com.calnelor.apollo.core.domain.applybill.ApplyBillParam;
import com.calnelor.apollo.core.domain.applybill.InvoiceTitleParam;
import com.calnelor.apollo.core.domain.applybill.InvoiceUserParam;
import com.calnelor.apollo.core.domain.applybill.OrderDetailsParam;
import com.calnelor.apollo.core.domain.applybill.OrderMainParam;
import com.calnelor.apollo.core.domain.income.InvoiceVerifyResult;
import com.calnelor.apollo.core.domain.income.RecognitionResultMsg;
import com.calnelor.apollo.core.domain.income.child.RecognitionMain;
import com.calnelor.apollo.core.domain.recognitionresult.RecognitionResult;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InvoiceServiceImpl implements InvoiceService {

    private static final Logger log = LoggerFactory.getLogger(InvoiceServiceImpl.class);

    /**
     * Supplies the platform-side values read here: appKey, groupFlag, customerNo, uiaSign and the
     * action names passed to openApiDeal.
     */
    @Autowired
    private JanusUrl janusUrl;

    @Autowired
    private OpenApiDeal openApiDeal;

    /**
     * Supplies the client-side URLs that settlement, verification and invoice sync results are
     * posted to.
     */
    @Autowired
    private TuhuUrl tuhuUrl;

    /**
     * Receives the settlement payload; settlementUpload hands its data here instead of calling
     * openApiDeal.
     */
    @Autowired
    private SalesResultListener salesResultListener;

    @Override
    public JSONObject settlementUpload(Settlement settlement) {
        log.info("接收到结算单上传请求:{}", CommonTools.writeObjectToJson(settlement));
        // 取出结算单数据
        SettlementMain settlementMain = settlement.getSettlementMain();
        List<SettlementDetail> settlementDetails = settlement.getSettlementDetails();
        if (CommonTools.isEmpty(settlementMain.getPosNo())) {
            return (JSONObject) JSONObject.toJSON(new RespData("0", "结算单中posNo不能为空！"));
        }

        if (CommonTools.isEmpty(settlementDetails)) {
            return (JSONObject) JSONObject.toJSON(new RespData("0", "结算单中settlementDetails不能为空！"));
        }

        // 封装结算单数据至调用协同包入参
        ApplyBillParam applyBillParam = new ApplyBillParam();
        applyBillParam.setGroupFlag(janusUrl.getGroupFlag());

        List<OrderMainParam> mains = new ArrayList<>();    // 结算单单头数据
        List<InvoiceTitleParam> title = new ArrayList<>();    // 发票抬头信息

        // The purchaser fields of the settlement head fill the single invoice title; purchaserNo
        // is set to null explicitly.
        InvoiceTitleParam invoiceTitleParam = new InvoiceTitleParam();
        invoiceTitleParam.setPurchaserNo(null);
        invoiceTitleParam.setTaxerId(settlementMain.getPurchaserTaxNo());
        invoiceTitleParam.setName(settlementMain.getPurchaserName());
        invoiceTitleParam.setCompanyAddr(settlementMain.getPurchaserAddress());
        invoiceTitleParam.setBankName(settlementMain.getPurchaserBankName());
        invoiceTitleParam.setBankAccount(settlementMain.getPurchaserBankAccount());
        invoiceTitleParam.setCompanyPhone(settlementMain.getPurchaserTel());

        title.add(invoiceTitleParam);
        applyBillParam.setTitle(title);

        // Serializing to JSON and parsing back copies each property whose name matches between
        // SettlementMain and OrderMainParam; properties with no match are not carried over.
        // groupFlag is then set from janusUrl.
        OrderMainParam orderMainParam = JSON.parseObject(JSON.toJSONString(settlementMain), OrderMainParam.class);    // 装配结算单单头
        orderMainParam.setGroupFlag(janusUrl.getGroupFlag());

        // The same round trip per detail, so detailList keeps the order and count of
        // settlementDetails.
        List<OrderDetailsParam> detailList = JSON.parseArray(JSON.toJSONString(settlementDetails), OrderDetailsParam.class); // 装配结算单明细信息

        orderMainParam.setDetails(detailList);
        mains.add(orderMainParam);
        applyBillParam.setMain(mains);

        List<InvoiceUserParam> user = new ArrayList<>();    // 结算单用户信息
        // The user list holds one InvoiceUserParam with nothing set on it.
        user.add(new InvoiceUserParam());
        applyBillParam.setUser(user);

        // 组装专属信息
        Map<String, String> others = Maps.newHashMap();
        // A fresh batch number per call identifies this payload; directPush and appKey travel in
        // this map beside the JSON body rather than inside it.
        others.put("payLoadId", CommonTools.getBatchNo());
        others.put("directPush", "true");
        others.put("appKey", janusUrl.getAppKey());

        String dataJson = JacksonUtil.getInstance().toJson(applyBillParam);
        log.info("开始上传结算单:{}", dataJson);
        salesResultListener.sendMessage(others, "settlementUpload", dataJson);

        // The success response is built once sendMessage returns; nothing from it is inspected
        // here.
        return ResponseUtil.respJsonSuccess("结算单上传成功！");
    }

    @Override
    public JSONObject invoiceChange(InvoiceChange invoiceChange) {
        // The single change record is wrapped as appKey plus requestData holding a "main" array
        // with just this record, then posted to the apply-bill action with posNo as the last
        // argument.
        JSONArray mainArray = new JSONArray();
        mainArray.add(invoiceChange);

        JSONObject jo = new JSONObject();
        jo.put("main", mainArray);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appKey", janusUrl.getAppKey());
        jsonObject.put("requestData", jo);

        log.info("开始调用平台订单上传接口:{}", jsonObject.toJSONString());
        String result = openApiDeal.getSendPost(janusUrl.getApplyBillAction(), "", jsonObject.toJSONString(), "", invoiceChange.getPosNo());
        log.info("调用平台订单上传接口完成:{}", result);

        // The platform's response is returned as parsed, not reshaped.
        return JSON.parseObject(result, JSONObject.class);
    }

    @Override
    public JSONObject invoiceUpload(InvoiceImg invoiceImg) {
        // A new UUID per upload is used in three places: the serialNo field, the title suffix
        // after "HONGYUAN_", and the last getSendPost argument; it is also handed back to the
        // caller.
        String serialNo = CommonTools.getUUID();

        JSONObject reqJsonObject = new JSONObject();
        // The file is fetched from invoiceImg's URL and sent under base64Str; discernType "2" and
        // scene "4" are fixed for every upload, and resultUrl is sent as null.
        reqJsonObject.put("base64Str", FileDownloadUtil.getImageByUrl(invoiceImg.getUrl()));
        reqJsonObject.put("fileType", invoiceImg.getFileType());
        reqJsonObject.put("fileName", invoiceImg.getFileName());
        reqJsonObject.put("serialNo", serialNo);
        reqJsonObject.put("resultUrl", null);
        reqJsonObject.put("discernType", "2");
        reqJsonObject.put("scene", "4");
        reqJsonObject.put("title", "HONGYUAN_" + serialNo);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appKey", janusUrl.getAppKey());
        jsonObject.put("requestData", reqJsonObject);

        log.info("开始调用云识别接口:{}", jsonObject.toJSONString());
        String result = openApiDeal.getSendPost(janusUrl.getRecogAction(), "", jsonObject.toJSONString(), "", serialNo);
        log.info("调用云识别接口完成:{}", result);

        JSONObject jsonObject1 = JSON.parseObject(result);
        // The response must carry a header object; its code and msg are passed through unchanged,
        // with serialNo as the data.
        String code = jsonObject1.getJSONObject("header").getString("code");
        String msg = jsonObject1.getJSONObject("header").getString("msg");
        JSONObject jo = new JSONObject();
        jo.put("serialNo", serialNo);

        return ResponseUtil.respJson(code, msg, jo);
    }

    @Override
    public JSONObject invoiceVerifyToOpenApi(InvoiceCheckJnls invoiceCheckJnls) {
        JSONObject requestJson = new JSONObject();
        requestJson.put("appKey", janusUrl.getAppKey());
        // Here the record goes under invoiceData, not requestData as in the other platform calls.
        requestJson.put("invoiceData", invoiceCheckJnls);

        log.info("开始发送验真请求:{}", CommonTools.writeObjectToJson(requestJson));
        String result = openApiDeal.getSendPost(janusUrl.getVerifyAction(), "", requestJson.toString(), "", invoiceCheckJnls.getSerialNo());
        log.info("发送验真请求完成:{}", result);

        ResponseData responseData = JSONObject.parseObject(result, ResponseData.class);
        // The header code is compared as a number: 0 gives a success response, any other code a
        // failure response carrying the platform's msg.
        if (0 == responseData.getHeader().getCode()) {
            return ResponseUtil.respJsonSuccess("发起验真请求成功");
        } else {
            return ResponseUtil.respJsonFail(responseData.getHeader().getMsg());
        }
    }

    @Override
    public String settlementResult(JSONObject jsonObject) {
        log.info("开始调用宏远结算单反馈接口:{}", jsonObject.toJSONString());
        // The payload is forwarded to the settlement result URL unchanged and the raw response
        // text returned.
        String result = HttpTools.sendPost(tuhuUrl.getSettlementUploadResultUrl(), jsonObject.toJSONString());
        log.info("调用宏远结算单反馈接口完成:{}", result);
        return result;
    }

    @Override
    public String invoicePullRecognitionResult(JSONObject jsonObject) {
        log.info("开始进入识别结果处理");
        // The callback is round-tripped into RecognitionResult; resultMsg is itself a JSON string,
        // parsed a second time, and recognitionMain is null when that parse yields null.
        RecognitionResult recognitionResult = JSON.parseObject(JSON.toJSONString(jsonObject), RecognitionResult.class);

        String resultMsg = recognitionResult.getResultMsg();
        RecognitionResultMsg recognitionResultMsg = JSON.parseObject(resultMsg, RecognitionResultMsg.class);
        RecognitionMain recognitionMain = recognitionResultMsg == null ? null : recognitionResultMsg.getMain();

        // Status "0" and any status other than "1" or "2" leave result as the empty string and
        // push nothing to the client.
        String result = "";
        String status = recognitionResult.getStatus();
        if ("0".equals(status)) {
            log.info("待识别");
        } else if ("1".equals(status)) {
            log.info("已识别");
            String resultType = recognitionResult.getResultType();
            // Types FLAG_6 (attachment) and FLAG_7 (recognition error) are reported to the client
            // with code "-1" instead of being verified.
            if (RecognitionResultTypeEnum.FLAG_6.getKey().equals(resultType)) {
                // 影像文件为附件
                result = pushRecogVerifyResultMsg(recognitionResult.getSerialNo(), "-1", "影像文件为附件");
            } else if (RecognitionResultTypeEnum.FLAG_7.getKey().equals(resultType)) {
                // 影像文件识别错误
                result = pushRecogVerifyResultMsg(recognitionResult.getSerialNo(), "-1", "影像文件识别错误");
            } else {
                // 发起查验
                InvoiceCheckJnls invoiceCheckJnls = new InvoiceCheckJnls();
                // Any other result type is verified: the amount sent is the amount without tax,
                // and customerNo comes from janusUrl rather than from the callback.
                invoiceCheckJnls.setSerialNo(recognitionResult.getSerialNo());
                invoiceCheckJnls.setCustomerNo(janusUrl.getCustomerNo());
                invoiceCheckJnls.setAmount(recognitionMain.getAmountWithoutTax());
                invoiceCheckJnls.setInvoiceNo(recognitionMain.getInvoiceNo());
                invoiceCheckJnls.setInvoiceCode(recognitionMain.getInvoiceCode());
                invoiceCheckJnls.setCheckCode(recognitionMain.getCheckCode());
                invoiceCheckJnls.setPaperDrewDate(recognitionMain.getPaperDrewDate());

                result = invoiceVerify(invoiceCheckJnls);
                // The verification response must contain "status"; its string form is copied under
                // a second key "Status", so status "1" yields both "status" and "Status" with
                // value "1" in the returned JSON.
                Map map = CommonTools.writeJsonToMap(result);
                String status1 = map.get("status").toString();
                map.put("Status", status1);

                return CommonTools.writeMapToJson(map);
            }
        } else if ("2".equals(status)) {
            // 影像文件识别失败
            result = pushRecogVerifyResultMsg(recognitionResult.getSerialNo(), "-1", "影像文件识别失败");
        }

        return result;
    }

    @Override
    public String invoiceVerifyResult(JSONObject jsonObject) {
        // The callback is converted to InvoiceVerifyResult, reshaped by formatVerifyData, then
        // posted to the client's verification result URL; pushRecogVerifyResultMsg reuses this
        // path.
        InvoiceVerifyResult invoiceVerifyResult = JSON.parseObject(jsonObject.toJSONString(), InvoiceVerifyResult.class);
        JSONObject reqJsonObj = formatVerifyData(invoiceVerifyResult);

        log.info("开始调用宏远验真结果反馈接口:{}", reqJsonObj.toJSONString());
        String result = HttpTools.sendPost(tuhuUrl.getInvoiceVerifyResultUrl(), reqJsonObj.toJSONString());
        log.info("调用宏远验真结果反馈接口完成:{}", result);

        return result;
    }

    @Override
    public String pushSellerInvoice(JSONObject jsonObject) {
        log.info("开始调用宏远销项发票协同接口:{}", jsonObject.toJSONString());
        // Forwarded unchanged, as in settlementResult.
        String result = HttpTools.sendPost(tuhuUrl.getSellerInvoiceResultUrl(), jsonObject.toJSONString());
        log.info("调用宏远销项发票协同接口完成:{}", result);

        return result;
    }

    @Override
    public String pushPursellerInvoice(JSONObject jsonObject) {
        // The payload must contain purchaserInvoiceMain, since its fields are read without a null
        // check.
        JSONObject purchaserInvoiceMain = jsonObject.getJSONObject("purchaserInvoiceMain");
        String invoiceNo = purchaserInvoiceMain.getString("invoiceNo");           // 发票号
        String invoiceCode = purchaserInvoiceMain.getString("invoiceCode");       // 发票代码
        String s = purchaserInvoiceMain.getString("status");                  // 入账状态

        Map map = new HashMap();
        map.put("invoiceNo", invoiceNo);
        map.put("invoiceCode", invoiceCode);
        // tpStatus maps the booking status: "1" becomes "2", and every other value, null included,
        // becomes "1"; e.g. status "0" gives tpStatus "1".
        map.put("tpStatus", "1".equals(s) ? "2" : "1");    // 票据流转状态

        //调用记账状态变更接口
        log.info("开始调用记账状态变更接口:{}", CommonTools.writeMapToJson(map));
        // Unlike the other platform calls, this sends the bare map without an appKey envelope and
        // passes janusUrl.getUiaSign() where the others pass an empty string. Its response is only
        // logged: the client call below runs regardless, and only the client's response is
        // returned.
        String result = openApiDeal.getSendPost(janusUrl.getModifyTpStatusAction(), "", CommonTools.writeMapToJson(map), janusUrl.getUiaSign(), invoiceNo);
        log.info("调用记账状态变更接口完成:{}", result);

        log.info("开始调用宏远进项发票协同下发接口:{}", jsonObject.toJSONString());
        String result1 = HttpTools.sendPost(tuhuUrl.getPurchaserInvoiceResultUrl(), jsonObject.toJSONString());
        log.info("调用宏远进项发票协同下发接口完成:{}", result1);

        return result1;
    }

    /**
     * Builds the client's verification result body: status carries the platform code, message the
     * text, and result nests serialNo, invoiceMain and invoiceDetails; pushRecogVerifyResultMsg
     * never sets the last two.
     */
    public JSONObject formatVerifyData(InvoiceVerifyResult invoiceVerifyResult) {
        JSONObject reqJson = new JSONObject();
        reqJson.put("status", invoiceVerifyResult.getCode());
        reqJson.put("message", invoiceVerifyResult.getMessage());

        JSONObject result = new JSONObject();
        result.put("serialNo", invoiceVerifyResult.getSerialNo());
        result.put("invoiceMain", invoiceVerifyResult.getInvoiceMain());
        result.put("invoiceDetails", invoiceVerifyResult.getInvoiceDetails());

        reqJson.put("result", result);
        return reqJson;
    }

    /**
     * 影像文件识别的报文格式
     *
     * @param serialNo
     * @param type
     * @param msg
     * @return
     */
    private String pushRecogVerifyResultMsg(String serialNo, String type, String msg) {
        // Callers pass "-1" for recognition outcomes and "0" when a verification request failed;
        // the entity is serialized and parsed back so it can go through invoiceVerifyResult, and
        // the client's response is returned.
        InvoiceVerifyResult invoiceVerifyResult = new InvoiceVerifyResult();
        invoiceVerifyResult.setCode(type);
        invoiceVerifyResult.setMessage(msg);
        invoiceVerifyResult.setSerialNo(serialNo);

        return invoiceVerifyResult(JSONObject.parseObject(JSON.toJSONString(invoiceVerifyResult), JSONObject.class));
    }

    /**
     * Starts verification and, when the returned JSON has status "0", also notifies the client
     * through pushRecogVerifyResultMsg with code "0" and the returned message. That push's
     * response is discarded; the verification response is returned in either case.
     */
    public String invoiceVerify(InvoiceCheckJnls invoiceCheckJnls) {
        JSONObject jsonObject = invoiceVerifyToOpenApi(invoiceCheckJnls);

        if ("0".equals(jsonObject.getString("status"))) {
            // 发起失败走此方法
            pushRecogVerifyResultMsg(invoiceCheckJnls.getSerialNo(), "0", jsonObject.getString("message"));
        }

        return jsonObject.toJSONString();
    }

}
