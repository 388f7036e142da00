package com.calnelor.apollo.jx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.apollo.jx.bean.TransformConfig;
import com.calnelor.apollo.jx.bean.TransformItemConfig;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TransformServiceTest {

    private static TransformItemConfig item(int index, int jxTypeCode, String... pathPairs) {
        TransformItemConfig item = new TransformItemConfig();
        item.setIndex(index);
        item.setJxTypeCode(jxTypeCode);
        for (int i = 0; i < pathPairs.length; i += 2) {
            item.getTransformMap().put(pathPairs[i], pathPairs[i + 1]);
        }
        return item;
    }

    private static TransformConfig config(TransformItemConfig... items) {
        TransformConfig config = new TransformConfig();
        config.setTransformItemConfigs(new ArrayList<>(Arrays.asList(items)));
        return config;
    }

    private static final String SOURCE = "{\"invoice\":{\"no\":\"62654544\",\"code\":\"3200221130\",\"remark\":\"x\"},\"seller\":\"A\"}";

    @Test
    void addsDeletesAndRenamesInIndexOrder() {
        // jxTypeCode 1:新增 2:删除 3:重命名 4:JSON2JSON；index 决定执行顺序
        String result = new TransformService().transform(SOURCE, config(
                item(3, 3, "$.invoice.no", "invoiceNo"),
                item(1, 1, "$.invoice.color", "1"),
                item(2, 2, "$.invoice.remark", "")));

        Map<String, Object> invoice = JsonPath.read(result, "$.invoice");
        assertEquals("62654544", invoice.get("invoiceNo"));
        assertFalse(invoice.containsKey("no"));
        assertEquals("1", invoice.get("color"));
        assertFalse(invoice.containsKey("remark"));
        assertEquals("A", JsonPath.read(result, "$.seller"));
    }

    @Test
    void json2jsonFillsTheTemplateFromTheSourcePaths() {
        TransformItemConfig item = item(1, 4, "$.invoice.no", "$.head.invoiceNo", "$.seller", "$.head.sellerName");
        item.setDestinationTemplate("{\"head\":{},\"type\":\"s\"}");

        String result = new TransformService().transform(SOURCE, config(item));

        assertEquals("62654544", JsonPath.read(result, "$.head.invoiceNo"));
        assertEquals("A", JsonPath.read(result, "$.head.sellerName"));
        assertEquals("s", JsonPath.read(result, "$.type"));
        assertFalse(result.contains("3200221130"));
    }

    @Test
    void json2jsonMapsEachElementOfAnArray() {
        TransformItemConfig item = item(1, 4, "$.no", "$.invoiceNo");
        item.setDestinationTemplate("{}");

        String result = new TransformService().transform("[{\"no\":\"1\"},{\"no\":\"2\"}]", config(item));

        assertTrue(result.startsWith("["));
        assertEquals(Arrays.asList("{\"invoiceNo\":\"1\"}", "{\"invoiceNo\":\"2\"}"), JsonPath.read(result, "$"));
    }
}
