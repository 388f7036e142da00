/*
 * Keeps one parsed JSON document per thread and lets callers edit, query and re-serialize it with
 * JsonPath expressions. parse must succeed first on the calling thread. delete, add, rename and
 * getJson(path) then work on that stored document in place. getJson() and transform produce the
 * final text and drop the document from the thread; clear drops it without output. Parsing goes
 * through a shared Jackson-backed provider that reads decimals as BigDecimal and sorts object keys
 * on output, while jsonLeaf, getJsonList and the Double serializer never touch the per-thread
 * state.
 */
package com.calnelor.apollo.jx.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.PathNotFoundException;
import com.jayway.jsonpath.spi.json.JacksonJsonProvider;
import com.jayway.jsonpath.spi.json.JsonProvider;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import net.minidev.json.JSONArray;

@Slf4j
public class JsonPathUtil {
    /**
     * Holds the document stored by parse, separately for each thread. It stays until getJson(),
     * transform or clear removes it, so a pooled thread keeps an unremoved document into its next
     * task.
     */
    static final ThreadLocal<DocumentContext> documentContextThreadLocal = new ThreadLocal<>();
    /**
     * Built once in the static block and passed to every parse call; transform's template and
     * getJsonList do not use it.
     */
    static JsonProvider jsonProvider;

    static {
        ObjectMapper mapper = new ObjectMapper();
        // 注册一个格式化浮点数序列化器
        SimpleModule module = new SimpleModule();
        // Double values are written through CustomDoubleSerializer instead of Jackson's default
        // number text.
        module.addSerializer(Double.class, new CustomDoubleSerializer());
        mapper.registerModule(module);
        //忽略json字符串中不识别的属性
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        // Non-integer numbers are read as BigDecimal, so a value like 9999525.660000 keeps its
        // digits and scale instead of passing through double.
        mapper.enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
        // Map entries are written in key order, so jsonString output does not keep the input's key
        // order.
        mapper.configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true);
        mapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
        jsonProvider = new JacksonJsonProvider(mapper);
    }

    /**
     * 解析json并保存到当前线程，解析成功返回true
     *
     * @param json 源json数据
     */
    public static boolean parse(String json) {
        // Returns true only when the text passes JacksonUtil's check and JsonPath yields a
        // context. A rejected string stores nothing, so a document from an earlier parse on this
        // thread stays in place.
        boolean result = false;
        // 解析前进行Json格式检测
        if (JacksonUtil.getInstance().isJson(json)) {
            // DEFAULT_PATH_LEAF_TO_NULL makes a read of a missing last key return null instead of
            // throwing, e.g. $.invoiceMain.id1 in main. Every later read and write on this
            // document uses these options and jsonProvider.
            DocumentContext documentContext = JsonPath.parse(json,
                    Configuration.defaultConfiguration()
                            .addOptions(
                                    Option.DEFAULT_PATH_LEAF_TO_NULL
                            )
                            .jsonProvider(jsonProvider)
            );
            if (null != documentContext) {
                documentContextThreadLocal.set(documentContext);
                result = true;
            }
        } else {
            log.error("不是标准Json格式的数据:{}", json);
        }
        return result;

    }

    /**
     * 自定义 Double 转 Json 序列化器,保证 Double 数据不会丢失精度
     */
    static class CustomDoubleSerializer extends JsonSerializer<Double> {
        @Override
        public void serialize(Double value, JsonGenerator gen, SerializerProvider serializers)
                throws IOException, JsonProcessingException {
            // Goes through Double.toString and BigDecimal so the text has no exponent and no
            // trailing zeros: 100.0 becomes 1E+2 after stripTrailingZeros and prints as 100, and
            // 1.0E10 prints as 10000000000.
            BigDecimal d = new BigDecimal(value.toString());
            // writeNumber with a String writes the text as a raw JSON number, not as a quoted
            // string.
            gen.writeNumber(d.stripTrailingZeros().toPlainString());
        }

        @Override
        public Class<Double> handledType() {
            return Double.class;
        }
    }

    /**
     * Walks the tree depth first and prints each scalar node to standard output as JSON text, so
     * strings keep their quotes and keys are not printed. An empty object or array prints nothing,
     * and the per-thread document is not used.
     */
    public static void jsonLeaf(JsonNode node) {
        if (node.isValueNode()) {
            System.out.println(node.toString());
            return;
        }
        if (node.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> it = node.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> entry = it.next();
                jsonLeaf(entry.getValue());
            }
        }
        if (node.isArray()) {
            Iterator<JsonNode> it = node.iterator();
            while (it.hasNext()) {
                jsonLeaf(it.next());
            }
        }
    }

    /**
     * Removes whatever the path matches from this thread's document. With no document stored, the
     * call on the null context throws NullPointerException.
     */
    public static void delete(String path) {
        DocumentContext documentContext = documentContextThreadLocal.get();
        JsonPath jsonPath = JsonPath.compile(path);
        documentContext.delete(jsonPath);
    }

    /**
     * Sets key n under every object the parent path matches, adding it or replacing its value.
     * Only Integer, Long, BigDecimal and String pass; null or any other type, Double included,
     * throws IllegalArgumentException before the document is touched.
     */
    public static void add(String path, Object value) {
        if (null != value) {
            if (value instanceof Integer
                    || value instanceof Long
                    || value instanceof BigDecimal
                    || value instanceof String) {
                // Splits at the last dot: $.invoiceMain.remarkCode gives parent $.invoiceMain and
                // key remarkCode. A path with no dot makes substring(0, -1) throw
                // StringIndexOutOfBoundsException.
                String p = path.substring(0, path.lastIndexOf("."));
                String n = path.substring(path.lastIndexOf(".") + 1);
                JsonPath parent = JsonPath.compile(p);
                DocumentContext documentContext = documentContextThreadLocal.get();
                documentContext.put(parent, n, value);
            } else {
                throw new IllegalArgumentException("仅支持 Number、BigDecimal、String数据类型");
            }
        } else {
            throw new IllegalArgumentException("value 不能未空");
        }
    }

    /**
     * Renames a key in place using the same last-dot split as add. For example, $.invoiceMain.id
     * with destinationKey invoiceId renames id under $.invoiceMain.
     */
    public static void rename(String sourcePath, String destinationKey) {
        DocumentContext documentContext = documentContextThreadLocal.get();
        String parent = sourcePath.substring(0, sourcePath.lastIndexOf("."));
        String node = sourcePath.substring(sourcePath.lastIndexOf(".") + 1);
        JsonPath p = JsonPath.compile(parent);
        documentContext.renameKey(p, node, destinationKey);
    }

    /**
     * Builds new JSON from a template by copying values out of this thread's document. Each map
     * key is a source path, and each map value is a destination path whose last segment names the
     * key to set. The stored document is removed afterwards whether copying succeeds or throws.
     */
    public static String transform(String destinationTemplate, Map<String, String> transformMap) {
        // Parsed with JsonPath's default configuration, not jsonProvider, so the template and its
        // output do not go through the mapper set up above.
        DocumentContext destinationDocumentContext = JsonPath.parse(destinationTemplate);
        try {
            // Null when this thread has no parsed document; then any map entry fails at read,
            // while a null or empty map just returns the template re-serialized.
            DocumentContext sourceDocumentContext = documentContextThreadLocal.get();
            if (null != transformMap && !transformMap.isEmpty()) {
                // 遍历 transformMap 通过映射关系转换并填充到 destinationDocumentContext
                transformMap.forEach((k, v) -> {
                    JsonPath source = JsonPath.compile(k);
                    // Example: the value $.header.invoiceNo splits into parent $.header and key
                    // invoiceNo, and the parent must match in the template for put to place
                    // anything.
                    String pd = v.substring(0, v.lastIndexOf("."));
                    String nd = v.substring(v.lastIndexOf(".") + 1);
                    JsonPath destination = JsonPath.compile(pd);
                    // A missing source leaf reads as null because of the option set in parse, so
                    // the destination key gets null instead of the copy failing.
                    destinationDocumentContext.put(destination, nd, sourceDocumentContext.read(source));
                });
            }
        } finally {
            documentContextThreadLocal.remove();
        }
        return destinationDocumentContext.jsonString();
    }

    /**
     * Returns the whole edited document and removes it, so a second call returns null until parse
     * runs again.
     */
    public static String getJson() {
        String json = null;
        DocumentContext documentContext = documentContextThreadLocal.get();
        if (null != documentContext) {
            try {
                json = documentContext.jsonString();
            } finally {
                documentContextThreadLocal.remove();
            }
        }
        return json;
    }

    /**
     * Reads one path without removing the document, so it can be called repeatedly before the
     * final getJson(). Returns null when nothing is stored or the leaf is missing. A String comes
     * back unquoted, e.g. $.invoiceMain.invoiceNo gives 62654544.
     */
    public static String getJson(String path) {
        String json = null;
        DocumentContext documentContext = documentContextThreadLocal.get();
        if (null != documentContext) {
            // 获取 $.invoiceMain 将返回包含键值对的对象，如需获取 invoiceMain 的值：$.invoiceMain.id
            JsonPath jsonPath = JsonPath.compile(path);
            Object object = documentContext.read(jsonPath);
            if (null != object) {
                if (object instanceof JSONArray) {
                    json = ((JSONArray) object).toJSONString();
                } else if (object instanceof String) {
                    json = (String) object;
                } else {
                    json = JacksonUtil.getInstance().toJson(object);
                }
            }
        }
        return json;
    }

    /**
     * Drops this thread's document without output, for a sequence that ends without getJson() or
     * transform.
     */
    public static void clear() {
        DocumentContext documentContext = documentContextThreadLocal.get();
        if (null != documentContext) {
            documentContextThreadLocal.remove();
        }
    }

    /**
     * Reads from the given string with JsonPath's default configuration, not from the per-thread
     * document; returns null and logs a warning when the path does not exist.
     */
    public static List<String> getJsonList(String json, String path) {
        List<String> jsonList = null;
        try {
            jsonList = JsonPath.read(json, path);
        } catch (PathNotFoundException e) {
            log.warn("提取路径不存在:{}", path);
        }
        return jsonList;
    }

    public static void main(String[] args) {
        String content = "{\"invoiceMain\":{\"id\":879940827898875904,\"preInvoiceId\":879940513552650240,\"batchNo\":879940511568556032,\"outBatchNo\":879940511568556032,\"salesbillId\":\"879925860956962818\",\"salesbillNo\":\"YK-2208-009\",\"invoiceCode\":\"3200221130\",\"invoiceNo\":\"62654544\",\"sellerGroupId\":5840883206543777792,\"sellerTenantId\":5840883206543777792,\"sellerNo\":\"\",\"sellerId\":5841025944637571090,\"sellerCode\":\"\",\"sellerName\":\"示例销售方公司\",\"sellerTaxNo\":\"91000000000000000A\",\"sellerTel\":\"0000-00000000\",\"sellerAddress\":\"示例地址一号\",\"sellerBankName\":\"示例银行一支行\",\"sellerBankAccount\":\"000000000000001\",\"purchaserName\":\"示例购买方公司\",\"purchaserGroupId\":0,\"purchaserTenantId\":0,\"purchaserId\":0,\"purchaserNo\":\"\",\"purchaserTaxNo\":\"91000000000000000B\",\"purchaserTel\":\"0000-00000001\",\"purchaserAddress\":\"示例地址二号\",\"purchaserBankName\":\"示例银行二支行\",\"purchaserBankAccount\":\"00000000000000000002\",\"invoiceColor\":\"1\",\"invoiceType\":\"s\",\"machineCode\":\"661534341588\",\"paperDrewDate\":\"20220825\",\"checkCode\":\"73276880064213384966\",\"cashierName\":\"张三\",\"checkerName\":\"李四\",\"invoicerName\":\"王五\",\"remark\":\"合同号[E07072207001-NKS-3]\",\"electronicSignature\":\"\",\"invoiceOrigin\":\"0\",\"invoiceFrom\":\"0\",\"systemOrig\":\"yclgl\",\"systemOrigType\":0,\"specialInvoiceFlag\":\"0\",\"billType\":\"业务单\",\"businessBillType\":\"AR\",\"amountWithTax\":11299463.990000,\"amountWithoutTax\":9999525.660000,\"taxAmount\":1299938.330000,\"taxRate\":\"0.13\",\"originInvoiceNo\":\"\",\"originInvoiceCode\":\"\",\"cipherText\":\"7-013<<3*>7+350495<538+2+<67*76*5>>313->842*>/+795/91553673/<50+/620>73/8484*530808++4<56**951377<-631-+*<77\",\"cipherTextTwoCode\":\"01,01,3200221130,62654544,9999525.66,20220825,73276880064213384966,6E9F,\",\"virtualFlag\":\"\",\"abandonFlag\":\"0\",\"redTime\":1661400641905,\"redUserId\":\"0\",\"redUserName\":\"\",\"redStatus\":0,\"redFlag\":0,\"redNotificationNo\":\"\",\"status\":1,\"saleListFileFlag\":0,\"printContentFlag\":0,\"pdfPath\":\"https://files.example/pdf/e.pdf?r=PLACEHOLDER\",\"receiveUserEmail\":\"\",\"makeOutUnitName\":\"\",\"handleStatus\":\"\",\"handleRemark\":\"合同号[E07072207001-NKS-3]\",\"outCheckStatus\":\"\",\"outLockConfig\":\"\",\"lockFlag\":\"0\",\"identifyStatus\":\"\",\"printStatus\":\"0\",\"retreatStatus\":\"\",\"paymentStatus\":\"\",\"makeOutUnitCode\":\"\",\"createUserName\":\"王五\",\"createTime\":1661400641878,\"createUserId\":\"0\",\"updateTime\":1661400641905,\"updateUserName\":\"王五\",\"updateUserId\":\"0\",\"deposeUserName\":\"\",\"deposeTime\":1661400641905,\"deposeUserId\":\"0\",\"sysOrgId\":5841019596208979986,\"customerNo\":\"yclgl\",\"invoiceUrl\":\"\",\"ext1\":\"\",\"ext2\":\"\",\"ext3\":\"\",\"ext4\":\"\",\"ext5\":\"\",\"ext6\":\"\",\"ext7\":\"\",\"ext8\":\"\",\"ext9\":\"\",\"ext10\":\"\",\"ext11\":\"\",\"ext12\":\"\",\"ext13\":\"\",\"ext14\":\"\",\"ext15\":\"\",\"ext16\":\"\",\"ext17\":\"\",\"ext18\":\"\",\"ext19\":\"\",\"ext20\":\"\",\"ext21\":\"\",\"ext22\":\"\",\"ext23\":\"\",\"ext24\":\"\",\"ext25\":\"\",\"diskNo\":\"\",\"veriStatus\":0,\"ofdPath\":\"\",\"sellerBankInfo\":\"\",\"sellerAddrTel\":\"\",\"purchaserBankInfo\":\"\",\"purchaserAddrTel\":\"\",\"makingReason\":\"\",\"receiveUserTel\":\"\",\"invoiceKind\":\"s\",\"taxInvoiceSource\":\"sk\",\"xmlUrl\":\"\",\"channel\":\"\"},\"invoiceDetails\":[{\"id\":879940827928236032,\"invoiceId\":879940827898875904,\"preInvoiceId\":879940513552650240,\"salesbillId\":0,\"salesbillItemId\":0,\"salesbillNo\":\"\",\"salesbillItemNo\":\"5df96650-be47-439e-a230-a8d3ffa7e956\",\"preInvoiceItemId\":879940513552650241,\"invoiceCode\":\"3200221130\",\"invoiceNo\":\"62654544\",\"salesListNo\":\"\",\"cargoCode\":\"\",\"cargoName\":\"*黑色金属矿石*纽曼粉\",\"itemName\":\"\",\"itemCode\":\"\",\"itemSpec\":\"\",\"quantityUnit\":\"吨\",\"quantity\":\"14267.000000000000000\",\"taxRate\":\"0.13\",\"unitPrice\":\"700.884955555555556\",\"amountWithoutTax\":9999525.660000,\"taxAmount\":1299938.330000,\"amountWithTax\":11299463.990000,\"discountWithoutTax\":0.000000,\"discountTax\":0.000000,\"discountWithTax\":0.000000,\"discountRate\":0.000,\"taxItem\":\"\",\"goodsNoVer\":\"39.0\",\"goodsTaxNo\":\"1020301000000000000\",\"taxPre\":\"0\",\"taxPreCon\":\"\",\"zeroTax\":\"\",\"discountFlag\":\"0\",\"priceMethod\":\"0\",\"createTime\":1661400641888,\"updateTime\":1661400641921,\"deduction\":0.00,\"printContentFlag\":\"0\",\"ext1\":\"E07072207001-NKS-3\",\"ext2\":\"\",\"ext3\":\"\",\"ext4\":\"\",\"ext5\":\"\",\"ext6\":\"\",\"ext7\":\"\",\"ext8\":\"\",\"ext9\":\"\",\"ext10\":\"\",\"ext11\":\"\",\"ext12\":\"\",\"ext13\":\"\",\"ext14\":\"\",\"ext15\":\"\",\"ext16\":\"\",\"ext17\":\"\",\"ext18\":\"\",\"ext19\":\"\",\"ext20\":\"\"}],\"salesBills\":[{\"salesBillMain\":{\"salesbillNo\":\"YK-2208-009\",\"salesbillId\":879925860956962818,\"amountWithTax\":14256000.00,\"alreadyAmountWithTax\":11299463.990000,\"abandonFreezeAmountWithTax\":0,\"outterDiscountWithTax\":0,\"outterPrepayAmountWithTax\":0,\"innerPrepayAmountWithTax\":0,\"innerDiscountWithTax\":0},\"salesBillItems\":[{\"salesbillItemId\":879925860956962820,\"salesbillItemNo\":\"5df96650-be47-439e-a230-a8d3ffa7e956\",\"amountWithTax\":14256000.00,\"alreayAmountWithTax\":11299463.990000,\"abandonFreezeAmountWithTax\":0,\"outterDiscountWithTax\":0,\"outterPrepayAmountWithTax\":0,\"innerPrepayAmountWithTax\":0,\"innerDiscountWithTax\":0}]}],\"relationList\":[{\"amountWithoutTax\":9999525.660000,\"taxAmount\":1299938.330000,\"amountWithTax\":11299463.990000,\"preInvoiceItemId\":879940513552650241,\"salesbillItemId\":879925860956962820,\"salesbillItemNo\":\"5df96650-be47-439e-a230-a8d3ffa7e956\",\"salesbillNo\":\"YK-2208-009\",\"invoiceItemId\":879940827928236032}]}";
        // 源Json解析
        parse(content);
        // id1 is not a key of invoiceMain, so the read returns null and the log line is null.
        log.info(getJson("$.invoiceMain.id1") == null ? "null" : "123");
            String result = getJson();
            System.out.println(result);
            try {
                // getJson() above has already removed the document, so delete runs on a null
                // context and the catch prints that exception.
                delete("$.cc");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Prints null, since no document is stored any more.
            System.out.println(getJson());
    }
}
