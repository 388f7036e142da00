/*
 * Relays invoice verification requests to a remote platform over HTTP and turns a verified result
 * into a purchaser invoice message published to RabbitMQ. verifiyUpload posts the request body
 * through pushData. verifiyResult fetches a task's result by GET, maps it with
 * buildPurchaserInvoiceMain, saves a push log row, adds sku and mm to each detail line from a
 * name-match lookup, sends the message and updates the row's status. The injected push logger
 * service both stores the log rows and answers the match lookup. The remaining endpoints publish
 * raw bodies for testing, or repeat the detail enrichment on a posted JSON without saving or
 * sending it.
 */
package com.calnelor.apollo.components.zkh.controller;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.calnelor.apollo.client.ZKH;
import com.calnelor.apollo.client.http.HttpClientFactory;
import com.calnelor.apollo.client.sender.RabbitMqService;
import com.calnelor.apollo.client.service.InvoicePurchaserPushLoggerService;
import com.calnelor.apollo.components.zkh.bean.EntryNameMatch;
import com.calnelor.apollo.components.zkh.bean.InvoicePurchaserPushLoggerWithBLOBs;
import com.calnelor.apollo.components.zkh.util.JsonUtils;
import com.calnelor.apollo.components.zkh.util.Tools;
import com.calnelor.apollo.utils.ErrorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/**
 * Extending WebMvcConfigurerAdapter lets this one bean both serve the endpoints under api-pur and
 * register the CORS mapping below.
 */
@RestController
@RequestMapping("api-pur")
public class ZKHController extends WebMvcConfigurerAdapter {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Used three ways: save a new push log row, update that row's status later, and selectByParam
     * to find EntryNameMatch rows by the wlmc, ggxh and sh keys.
     */
    @Autowired
    private InvoicePurchaserPushLoggerService invoicePurchaserPushLoggerService;

    /**
     * Publishes a string payload to a given exchange and routing key.
     */
    @Autowired
    private RabbitMqService rabbitMQService;

    //结算单上传MQ
    public static final String settlement_upload_exchange = "sap.statement";
    /**
     * Each exchange and key pair in this class is used by exactly one of the test publishing
     * endpoints below.
     */
    public static final String settlement_upload_key = "sap.statement.create";

    //邮寄通知MQ
    public static final String yj_upload_exchange = "sap";
    public static final String yj_upload_key = "sap-s.invoiceByMail";


    //进项作废MQ
    public static final String invoice_discard_exchange = "sap.invoice";
    public static final String invoice_discard_key = "sap.invoice.discard";

    //结果通知MQ
    public static final String yw_discard_exchange = "sap.invoiceResult";
    public static final String yw_discard_key = "sap.invoiceResult.finish";

    //进项发票协同下发MQ
    public static final String INVOICE_PURCHASER_PUSH_EXCHANGE = "pyt.invoice";
    /**
     * testMoNiRZ uses this pair, while verifiyResult publishes with the ZKH constants of the same
     * names.
     */
    public static final String INVOICE_PURCHASER_PUSH_ROUTING_KEY = "pyt.invoice.sync";

    @Override
    public void addCorsMappings(CorsRegistry registry) {
        // Registers every path for CORS with the registry's default settings.
        registry.addMapping("/**");
    }


    @RequestMapping("/verifiyUpload")
    @ResponseBody
    public JSONObject verifiyUpload(@RequestBody JSONObject requestParam) {
        // Stays empty if pushData throws, and pushData itself returns null when its post fails;
        // whichever value remains is what gets parsed and returned.
        String resultParam = "";
        try {
            logger.info("【***************发票验真请求上传请求：>> {}", requestParam);
            // The action value picks the remote operation; the incoming JSON is re-serialised
            // unchanged as the post body.
            resultParam = pushData(ZKH.invoiceVerifyUpload, requestParam.toJSONString());
            logger.info("【***************发票验真请求上传返回：>> {}", resultParam);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("【**************发票验真请求上传接口异常***************】" + e.getMessage());
        }
        // Exceptions are logged and not rethrown, so the caller always gets the parse of whatever
        // response text was obtained.
        return JSONObject.parseObject(resultParam);

    }


    @RequestMapping("/verifiyResult")
    @ResponseBody
    public JSONObject verifiyResult(@RequestBody JSONObject requestParam) {
        JSONObject resultParamJsonObject = null;
        String resultParam = "";
        try {
            logger.info("【***************下载验真结果请求报文：>> {}", requestParam);
            // Unlike pushData, the result download builds its own client and sends a GET, with the
            // remote operation given in the action header.
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(ZKH.HTTPHOST);

            httpGet.setHeader("Authentication", ZKH.AUTHENTICATION);
            httpGet.setHeader("action", ZKH.invoiceVerifyResult);
            httpGet.setHeader("Accept-Encoding", "deflate");
            httpGet.setHeader("Content-Type", "application/json");
            httpGet.setHeader("rpcType", "http");
            httpGet.setHeader("tenant-id", "ZKH");
            // The request body must carry task-id, which selects the verification task; its url
            // field is used later as the scan image URL.
            httpGet.setHeader("task-id", requestParam.getString("task-id"));
            HttpResponse response = httpClient.execute(httpGet);
            // Reads the whole response body as text; this same text is what the endpoint finally
            // returns.
            resultParam = EntityUtils.toString(response.getEntity());
            logger.info("【**************下载验真结果请求平台返回报文：>> {}", resultParam);

            // Only a response whose code field equals this literal goes on to build and push a
            // message; any other code is just returned to the caller.
            if (resultParam != null && "TXWRVC0001".equals(JSONObject.parseObject(resultParam).getString("code"))) {

                String object = JSONObject.parseObject(resultParam).getString("result");
                // Hutool maps the result JSON onto InvoiceMainPOJO, which
                // buildPurchaserInvoiceMain then copies into the outgoing purchaser model.
                InvoiceMainPOJO invoiceMain = (InvoiceMainPOJO) JSONUtil.toBean(object, InvoiceMainPOJO.class);
                PurchaserInvoiceMainPOJO purchaserInvoiceMainStr = buildPurchaserInvoiceMain(invoiceMain,requestParam.getString("url"));
                // The model is serialised and then reparsed with fastjson so the steps below can
                // edit it as generic JSON objects.
                String json = JsonUtils.writeObjectToJson(purchaserInvoiceMainStr);
                logger.info("【***************组装进项发票协同下发***************】" + json);
                // Created outside the inner try so the catch block can still mark this row with
                // status -1.
                InvoicePurchaserPushLoggerWithBLOBs invoicePurchaserPushLogger = new InvoicePurchaserPushLoggerWithBLOBs();
                try {
                    JSONObject jsonObject = JSON.parseObject(json);
                    // This parse yields a separate copy of the main object, which is why it has to
                    // be put back into jsonObject before sending.
                    JSONObject purchaserInvoiceMain = JSON.parseObject(jsonObject.get("purchaserInvoiceMain").toString());
                    String sh = purchaserInvoiceMain.getString("sellerTaxNo");//纳税人识别号
                    // A UUID without its four hyphens gives a 32-character id, stored both in the
                    // log row and in the sent message so the two can be matched.
                    String requestNo = UUID.randomUUID().toString().replace("-", "");
                    invoicePurchaserPushLogger.setMessage(json);
                    invoicePurchaserPushLogger.setInvoiceNo(purchaserInvoiceMain.getString("invoiceNo"));
                    invoicePurchaserPushLogger.setInvoiceCode(purchaserInvoiceMain.getString("invoiceCode"));
                    // The pattern yields a 14-digit timestamp string, year first, down to seconds.
                    invoicePurchaserPushLogger.setCreateTime(Tools.date2Str(new Date(), "yyyyMMddHHmmss"));
                    // Status "0" means saved but not sent; it becomes "1" after publishing, "-1"
                    // if anything in this try throws, and stays "0" when nothing is sent for lack
                    // of image URLs.
                    invoicePurchaserPushLogger.setSendStatus("0");
                    invoicePurchaserPushLogger.setRequestNo(requestNo);
                    // Saved before any lookup or publish, so a row exists to update whether the
                    // send succeeds or fails.
                    invoicePurchaserPushLoggerService.save(invoicePurchaserPushLogger);
                    purchaserInvoiceMain.put("requestNo", requestNo);
                    String settlementNo = purchaserInvoiceMain.getString("settlementNo");
                    String scanInvoiceImageUrl = purchaserInvoiceMain.getString("scanInvoiceImageUrl");
                    String scanDeductionImageUrl = purchaserInvoiceMain.getString("scanDeductionImageUrl");
                    if (!Tools.isEmpty(settlementNo)) {
                        // Replacing the whole string with empty keeps the settlementNo key but
                        // clears its value, e.g. "ABC" becomes "".
                        purchaserInvoiceMain.put("settlementNo", settlementNo.replace(settlementNo, ""));
                    }
                    JSONArray purchaserInvoiceDetails = jsonObject.getJSONArray("purchaserInvoiceDetails");
                    // When the request had an empty url, buildPurchaserInvoiceMain leaves
                    // scanInvoiceImageUrl unset, so this branch depends on scanDeductionImageUrl
                    // alone.
                    if (Tools.isEmpty(scanInvoiceImageUrl) && Tools.isEmpty(scanDeductionImageUrl)) {
                        logger.info("========没有URL不下发MQ===========");
                    } else {
                        if (purchaserInvoiceDetails.size() != 0) {
                            for (int i = 0; i < purchaserInvoiceDetails.size(); i++) {
                                String cargoName = purchaserInvoiceDetails.getJSONObject(i).getString("cargoName");//商品名称
                                String wlmc = "";
                                if (!Tools.isEmpty(cargoName)) {
                                    wlmc = cargoName;
                                }
                                String ggxh = purchaserInvoiceDetails.getJSONObject(i).getString("itemSpec");//规格型号
                                // wlmc and sh are added only when non-empty, while ggxh is always
                                // added, even as null.
                                Map map = new HashMap();
                                if (!Tools.isEmpty(wlmc)) {
                                    map.put("wlmc", wlmc);
                                }
                                map.put("ggxh", ggxh);
                                if (!Tools.isEmpty(sh)) {
                                    map.put("sh", sh);
                                }
                                List<EntryNameMatch> list = invoicePurchaserPushLoggerService.selectByParam(map);
                                // With several matches each pass overwrites the previous one, so
                                // the last match's sku and mm remain; with none both are set to
                                // empty, so every detail line carries both keys.
                                if (list != null && list.size() > 0) {
                                    for (int j = 0; j < list.size(); j++) {
                                        purchaserInvoiceDetails.getJSONObject(i).put("sku", list.get(j).getSku());
                                        purchaserInvoiceDetails.getJSONObject(i).put("mm", list.get(j).getMm());
                                    }
                                } else {
                                    purchaserInvoiceDetails.getJSONObject(i).put("sku", "");
                                    purchaserInvoiceDetails.getJSONObject(i).put("mm", "");
                                }
                            }
                        }
                        // The details array was fetched from jsonObject itself, but the main
                        // object is a reparsed copy, so its edits, including requestNo, only reach
                        // the message through this put.
                        jsonObject.put("purchaserInvoiceDetails", purchaserInvoiceDetails);
                        jsonObject.put("purchaserInvoiceMain", purchaserInvoiceMain);

                        // Publishes with the exchange and key defined on ZKH.
                        rabbitMQService.doSend(ZKH.INVOICE_PURCHASER_PUSH_EXCHANGE, ZKH.INVOICE_PURCHASER_PUSH_ROUTING_KEY, jsonObject.toJSONString());
                        logger.info("【***************进项发票协同下发VC***************】" + jsonObject.toJSONString());
                        // The message field keeps the JSON as first built, while zkhMessage holds
                        // the enriched JSON that was actually sent.
                        invoicePurchaserPushLogger.setZkhMessage(jsonObject.toJSONString());
                        invoicePurchaserPushLogger.setSendStatus("1");
                        invoicePurchaserPushLogger.setId(invoicePurchaserPushLogger.getId());
                        invoicePurchaserPushLoggerService.update(invoicePurchaserPushLogger);
                    }
                } catch (Exception e) {
                    // Failures in parsing, lookups, saving or publishing land here; failures
                    // earlier, in the HTTP call or in building the model, reach the outer catch
                    // before any log row exists.
                    logger.error(ErrorUtil.getStackMsg(e));
                    invoicePurchaserPushLogger.setSendStatus("-1");
                    invoicePurchaserPushLogger.setId(invoicePurchaserPushLogger.getId());
                    invoicePurchaserPushLoggerService.update(invoicePurchaserPushLogger);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("【**************下载验真结果请求接口异常***************】" + e.getMessage());
        }
        // Returns the platform's response whether or not the push succeeded.
        return JSONObject.parseObject(resultParam);

    }


    /**
     * Posts a JSON body with fixed headers through a factory built from the ZKH host and
     * authentication, returning the response text or null if the post throws.
     */
    public String pushData(String action, String req) {
        String resp = null;
        // 初始化HttpClientFactory
        HttpClientFactory httpClientFactory = HttpClientFactory.getHttpClientFactory(ZKH.HTTPHOST, ZKH.AUTHENTICATION);

        if (httpClientFactory == null) {
            logger.error("HttpClientFactory 获取失败，请检查配置");
        }

        // Http post调用
        try {
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("rpcType", "http");
            headerMap.put("tenant-id", "ZKH");
            headerMap.put("Accept-Encoding", "deflate");
            headerMap.put("Content-Type", "application/json;charset=UTF-8");
            // The action goes in as the first argument, the fixed header map second and the body
            // third, with an empty string as the last argument.
            resp = httpClientFactory.post(action,headerMap, req, "");
        } catch (Exception e) {
            logger.error("调用请求代理异常：", e);
        }
        return resp;
    }


    //封装进项发票协同下发model
    public PurchaserInvoiceMainPOJO buildPurchaserInvoiceMain(InvoiceMainPOJO invoiceMain,String url) {
        // Copies the verified invoice's main fields and detail lines into a new purchaser model;
        // fields not listed stay at their defaults, and the scan image URL is set only when url is
        // non-empty.
        PurchaserInvoiceMainPOJO purchaserInvoiceMainPOJO = new PurchaserInvoiceMainPOJO();
        PurchaserInvoiceMainPOJO.PurchaserInvoiceMain purchaserInvoiceMain = new PurchaserInvoiceMainPOJO.PurchaserInvoiceMain();
        // invoiceMain.getInvoiceMain() and getInvoiceDetails() must not be null; a
        // NullPointerException here escapes to verifiyResult's outer catch before any log row is
        // saved.
        purchaserInvoiceMain.setInvoiceCode(invoiceMain.getInvoiceMain().getInvoiceCode());
        purchaserInvoiceMain.setSellerTaxNo(invoiceMain.getInvoiceMain().getSellerTaxNo());
        purchaserInvoiceMain.setPurchaserTaxNo(invoiceMain.getInvoiceMain().getPurchaserTaxNo());
        purchaserInvoiceMain.setStatus(invoiceMain.getInvoiceMain().getStatus());
        purchaserInvoiceMain.setSellerName(invoiceMain.getInvoiceMain().getSellerName());
        purchaserInvoiceMain.setAmountWithoutTax(invoiceMain.getInvoiceMain().getAmountWithoutTax());
        // Fixed remark text, since verifiyResult calls this only after the response carried the
        // matching code.
        purchaserInvoiceMain.setTaxFlagRemark("查验成功");
        if(!Tools.isEmpty(url)){
            purchaserInvoiceMain.setScanInvoiceImageUrl(url);
        }
        purchaserInvoiceMain.setPurchaserBankInfo(invoiceMain.getInvoiceMain().getPurchaserBankInfo());
        purchaserInvoiceMain.setSellerBankInfo(invoiceMain.getInvoiceMain().getSellerBankInfo());
        purchaserInvoiceMain.setSellerAddrTel(invoiceMain.getInvoiceMain().getSellerAddrTel());
        purchaserInvoiceMain.setInvoiceType(invoiceMain.getInvoiceMain().getInvoiceType());
        purchaserInvoiceMain.setInvoiceNo(invoiceMain.getInvoiceMain().getInvoiceNo());
        purchaserInvoiceMain.setPurchaserName(invoiceMain.getInvoiceMain().getPurchaserName());
        purchaserInvoiceMain.setPaperDrewDate(invoiceMain.getInvoiceMain().getPaperDrewDate());
        purchaserInvoiceMain.setTaxAmount(invoiceMain.getInvoiceMain().getTaxAmount());
        purchaserInvoiceMain.setPurchaserAddrTel(invoiceMain.getInvoiceMain().getPurchaserAddrTel());
        purchaserInvoiceMain.setAmountWithTax(invoiceMain.getInvoiceMain().getAmountWithTax());
        purchaserInvoiceMain.setCheckCode(invoiceMain.getInvoiceMain().getCheckCode());
        purchaserInvoiceMain.setMachineCode(invoiceMain.getInvoiceMain().getMachineCode());
        purchaserInvoiceMain.setRemark(invoiceMain.getInvoiceMain().getRemark());
        purchaserInvoiceMain.setRedFlag(invoiceMain.getInvoiceMain().getRedFlag());
        // The source's goods list flag is stored under a differently named field, the sale list
        // file flag.
        purchaserInvoiceMain.setSaleListFileFlag(invoiceMain.getInvoiceMain().getGoodsListFlag());

        List<PurchaserInvoiceMainPOJO.PurchaserInvoiceDetails> purchaserInvoiceDetailsStr = new ArrayList<>();
        List<InvoiceMainPOJO.InvoiceDetails> listdetails = invoiceMain.getInvoiceDetails();
        // One purchaser detail per source detail, in the same order, each copying only these nine
        // fields.
        for (InvoiceMainPOJO.InvoiceDetails detail : listdetails) {
            PurchaserInvoiceMainPOJO.PurchaserInvoiceDetails purchaserInvoiceDetails = new PurchaserInvoiceMainPOJO.PurchaserInvoiceDetails();
            purchaserInvoiceDetails.setUnitPrice(detail.getUnitPrice());
            purchaserInvoiceDetails.setAmountWithoutTax(detail.getAmountWithoutTax());
            purchaserInvoiceDetails.setItemSpec(detail.getItemSpec());
            purchaserInvoiceDetails.setQuantity(detail.getQuantity());
            purchaserInvoiceDetails.setQuantityUnit(detail.getQuantityUnit());
            purchaserInvoiceDetails.setTaxRate(detail.getTaxRate());
            purchaserInvoiceDetails.setCargoName(detail.getCargoName());
            purchaserInvoiceDetails.setTaxAmount(detail.getTaxAmount());
            purchaserInvoiceDetails.setAmountWithTax(detail.getAmountWithTax());
            purchaserInvoiceDetailsStr.add(purchaserInvoiceDetails);
        }

        purchaserInvoiceMainPOJO.setPurchaserInvoiceMain(purchaserInvoiceMain);
        purchaserInvoiceMainPOJO.setPurchaserInvoiceDetails(purchaserInvoiceDetailsStr);
        return purchaserInvoiceMainPOJO;
    }




    /**
     * Each test endpoint publishes the raw body unchanged to one exchange and key pair and replies
     * with a fixed text, whatever the send does.
     */
    @RequestMapping("/testSC")
    @ResponseBody
    public String testSC(@RequestBody String parms) {
        rabbitMQService.doSend(settlement_upload_exchange, settlement_upload_key,parms);
        return "成功";
    }

    @RequestMapping("/testYJSC")
    @ResponseBody
    public String testYJSC(@RequestBody String parms) {
        rabbitMQService.doSend(yj_upload_exchange, yj_upload_key,parms);
        return "成功";
    }

    @RequestMapping("/testZF")
    @ResponseBody
    public String testZF(@RequestBody String parms) {
        rabbitMQService.doSend(invoice_discard_exchange, invoice_discard_key,parms);
        return "成功";
    }

    @RequestMapping("/testYECL")
    @ResponseBody
    public String testYECL(@RequestBody String parms) {
        rabbitMQService.doSend(yw_discard_exchange, yw_discard_key,parms);
        return "成功";
    }

    @RequestMapping("/MoNiRZ")
    @ResponseBody
    public String testMoNiRZ(@RequestBody String parms) {
        rabbitMQService.doSend(INVOICE_PURCHASER_PUSH_EXCHANGE, INVOICE_PURCHASER_PUSH_ROUTING_KEY, parms);
        return "成功";
    }



    /**
     * Because the class is a RestController, the returned string is written as the response body
     * even without ResponseBody.
     */
    @RequestMapping("/request")
    public String test() {
        return "success";
    }


    @RequestMapping("/testXXfk")
    @ResponseBody
    public String testXXfk(@RequestBody String parms) {
        // A sample validation message embedded in the code; the method pulls bracketed values out
        // of it and looks some of them up in the posted array.
        String dd = "00020.检验不通过([05001]:明细金额信息校验失败。结算单明细号为[4e157c117f7a4b46befb#i4qY6dnn1]的记录:金额数据[含税金额*税率/(1+税率)=税额]->[180.00*13.00%/(1+13.00%)=20.71]，实际传入值为[20.76].金额数据[含税金额*税率/(1+税率)=税额]->[180.00*13.00%/(1+13.00%)=20.71]，实际传入值为[20.76].";
        // Splitting on "]" leaves pieces that end just where a bracketed value ended, so the text
        // after a piece's first "[" is that value, e.g. "x[05001" gives "05001".
        String[] split = dd.split("]");
        List<String> strings = Arrays.asList(split);



        List<String> objects = new ArrayList<>();
        String redd = "";
        List lsi = new ArrayList<>();
        for (Iterator<String> iterator = strings.iterator(); iterator.hasNext(); ) {
            String next = iterator.next();
            if (next.contains("[")){
                String substring = next.substring(next.indexOf("[") + 1, next.length());
                objects.add(substring);
                // parms must be a JSON array of objects that carry settlementItemId and zkhItemId;
                // it is parsed again for every bracketed piece.
                JSONArray jsonArray = JSON.parseArray(parms);
                String settlementItemId = "";
                String zkhItemId = "";
                String ss = "";
                Map cl = Maps.newLinkedHashMap();
                // Only bracketed values containing "#" are treated as settlement item ids and
                // looked up.
                if (substring.indexOf("#") != -1){
                    cl.put("dd",substring);
                    System.out.println(substring);
                    System.out.println(cl);
                    lsi.add(cl);
                    System.out.println(lsi);
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        settlementItemId = jsonObject.getString("settlementItemId");
                        zkhItemId = jsonObject.getString("zkhItemId");
                        // Each element must have a settlementItemId or equals would throw; the
                        // last matching element's zkhItemId wins, and no match leaves ss empty.
                        if (settlementItemId.equals(substring)){
                            ss = zkhItemId;
                        }
                    }
                    // replaceFirst treats the id as a regular expression pattern; the rewritten
                    // text is only printed, and the reply is the fixed text either way.
                    redd = dd.replaceFirst(substring, ss);
                    System.out.println(redd);
                }
            }
        }
        return "成功";
    }

    /**
     * Runs the same detail enrichment as verifiyResult on a posted JSON but saves no log row and
     * sends nothing, only logging the result; it returns early when both image URLs are empty.
     */
    @RequestMapping("/testJXFP")
    @ResponseBody
    public void testJXFP(@RequestBody String json) {
        logger.info("【***************进项发票协同下发***************】" + json);
        JSONObject jsonObject = JSON.parseObject(json);
        // Drops the key spelled attlementList before anything else is read.
        jsonObject.remove("attlementList");
        // The same reparsed copy as in verifiyResult, so the edits below must be put back into
        // jsonObject.
        JSONObject purchaserInvoiceMain = JSON.parseObject(jsonObject.get("purchaserInvoiceMain").toString());
        String sh = purchaserInvoiceMain.getString("sellerTaxNo");//纳税人识别号
        String requestNo = UUID.randomUUID().toString().replace("-", "");
        purchaserInvoiceMain.put("requestNo", requestNo);
        String settlementNo = purchaserInvoiceMain.getString("settlementNo");
        String scanInvoiceImageUrl = purchaserInvoiceMain.getString("scanInvoiceImageUrl");
        String scanDeductionImageUrl = purchaserInvoiceMain.getString("scanDeductionImageUrl");
        if (!Tools.isEmpty(settlementNo)) {
            purchaserInvoiceMain.put("settlementNo", settlementNo.replace(settlementNo, ""));
        }
        JSONArray purchaserInvoiceDetails = jsonObject.getJSONArray("purchaserInvoiceDetails");
        if (Tools.isEmpty(scanInvoiceImageUrl) && Tools.isEmpty(scanDeductionImageUrl)) {
            return;
        } else {
            if (purchaserInvoiceDetails.size() != 0) {
                for (int i = 0; i < purchaserInvoiceDetails.size(); i++) {
                    String cargoName = purchaserInvoiceDetails.getJSONObject(i).getString("cargoName");//商品名称
                    String wlmc = "";
                    if (!Tools.isEmpty(cargoName)) {
                        wlmc = cargoName;
                    }
                    String ggxh = purchaserInvoiceDetails.getJSONObject(i).getString("itemSpec");//规格型号
                    Map map = new HashMap();
                    if (!Tools.isEmpty(wlmc)) {
                        map.put("wlmc", wlmc);
                    }
                    map.put("ggxh", ggxh);
                    if (!Tools.isEmpty(sh)) {
                        map.put("sh", sh);
                    }
                    // Same lookup and the same last-match-wins or empty-string rule as in
                    // verifiyResult.
                    List<EntryNameMatch> list = invoicePurchaserPushLoggerService.selectByParam(map);
                    if (list != null && list.size() > 0) {
                        for (int j = 0; j < list.size(); j++) {
                            purchaserInvoiceDetails.getJSONObject(i).put("sku", list.get(j).getSku());
                            purchaserInvoiceDetails.getJSONObject(i).put("mm", list.get(j).getMm());
                        }
                    } else {
                        purchaserInvoiceDetails.getJSONObject(i).put("sku", "");
                        purchaserInvoiceDetails.getJSONObject(i).put("mm", "");
                    }
                }
            }
            jsonObject.put("purchaserInvoiceDetails", purchaserInvoiceDetails);
            jsonObject.put("purchaserInvoiceMain", purchaserInvoiceMain);

            logger.info("【***************进项发票协同下发VC***************】" + jsonObject.toJSONString());
        }
    }

}
