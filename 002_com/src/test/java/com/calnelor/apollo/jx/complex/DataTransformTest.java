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
}
