package com.calnelor.apollo.jx.complex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jayway.jsonpath.JsonPath;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DataTransformTest {

    private static ETHandle handle(String etType, String expression) {
        ETHandle handle = new ETHandle();
        handle.setEtType(etType);
        handle.setExpression(expression);
        return handle;
    }

    @Test
    void xmlBodyTurnsIntoJsonThenIsShifted() {
        String xml = "<root><no>62654544</no><item><n>1</n></item></root>";
        String result = new DataTransform().transform("invoice", xml, Arrays.asList(
                // xml 转 json，item 强制为数组
                handle("0", "[\"item\"]"),
                // jolt shift
                handle("2", "[{\"operation\":\"shift\",\"spec\":{\"root\":{\"no\":\"invoiceNo\",\"item\":{\"*\":{\"n\":\"nos[]\"}}}}}]")));

        assertEquals("62654544", JsonPath.read(result, "$.invoiceNo"));
        assertEquals(Arrays.asList("1"), JsonPath.read(result, "$.nos"));
    }

    @Test
    void jsonBodyIsCutRewrittenAndWrappedIntoXml() {
        String json = "{\"invoice\":{\"no\":\"1\",\"type\":\"S\"},\"seller\":\"A\"}";
        DataTransform transform = new DataTransform();
        // 去头后只剩 invoice
        assertEquals("{\"no\":\"1\",\"type\":\"S\"}", transform.transform("cut", json, Arrays.asList(handle("1", "$.invoice"))));
        // 字段重写：值相同（不分大小写）才改
        assertEquals("专票", JsonPath.read(transform.transform("rw", json, Arrays.asList(handle("4", "{\"$.invoice.type.s\":\"专票\"}"))), "$.invoice.type"));
        assertEquals("S", JsonPath.read(transform.transform("rw", json, Arrays.asList(handle("4", "{\"$.invoice.type.c\":\"普票\"}"))), "$.invoice.type"));
        // 放进模板的 body 节点再转成 xml
        String xml = transform.transform("wrap", json, Arrays.asList(handle("3", "<request><body></body></request>##$.request.body")));
        assertEquals("<request><body>" + json.replace("\"", "&quot;") + "</body></request>", xml.substring(xml.indexOf("<request>")).trim());
    }
}
