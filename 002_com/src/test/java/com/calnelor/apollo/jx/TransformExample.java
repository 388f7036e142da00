package com.calnelor.apollo.jx;

import com.calnelor.apollo.jx.bean.TransformConfig;
import com.calnelor.apollo.jx.bean.TransformItemConfig;
import com.calnelor.apollo.jx.complex.DataTransform;
import com.calnelor.apollo.jx.complex.ETHandle;
import com.calnelor.apollo.jx.utils.ShiftUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 示例：TransformService（jxTypeCode 1-4）、DataTransform（每种 etType）、ShiftUtil；
 * xml 转换在工作目录写入 jsonxml.html 等页面文件
 */
public class TransformExample {

    static final String JSON = "{\"invoice\":{\"no\":\"62654544\",\"type\":\"s\",\"remark\":\"x\"},\"seller\":\"A\"}";

    static final String XML = "<root><no>62654544</no><item><n>1</n></item></root>";

    static final String SHIFT = "[{\"operation\":\"shift\",\"spec\":{\"invoice\":{\"no\":\"invoiceNo\"},\"seller\":\"sellerName\"}}]";

    public static void main(String[] args) {
        TransformConfig config = new TransformConfig();
        config.setTransformItemConfigs(new ArrayList<>());
        config.getTransformItemConfigs().add(item(1, 1, "$.invoice.color", "1"));
        config.getTransformItemConfigs().add(item(2, 2, "$.invoice.remark", ""));
        config.getTransformItemConfigs().add(item(3, 3, "$.invoice.no", "invoiceNo"));
        TransformItemConfig json2json = item(4, 4, "$.invoice.invoiceNo", "$.head.no");
        json2json.setDestinationTemplate("{\"head\":{}}");
        config.getTransformItemConfigs().add(json2json);
        System.out.println("TransformService add/delete/rename/json2json: " + new TransformService().transform(JSON, config));

        DataTransform transform = new DataTransform();
        System.out.println("DataTransform json etType 0 (不处理): " + transform.transform("t0", JSON, handle("0", null)));
        System.out.println("DataTransform json etType 1 (去头 $.invoice): " + transform.transform("t1", JSON, handle("1", "$.invoice")));
        System.out.println("DataTransform json etType 2 (shift): " + transform.transform("t2", JSON, handle("2", SHIFT)));
        System.out.println("DataTransform json etType 3 (加一层转xml): " + transform.transform("t3", JSON, handle("3", "<request><body></body></request>##$.request.body")));
        System.out.println("DataTransform json etType 4 (字段重写 type s→专票): " + transform.transform("t4", JSON, handle("4", "{\"$.invoice.type.s\":\"专票\"}")));
        System.out.println("DataTransform xml etType 0 (xml转json, item 为数组): " + transform.transform("x0", XML, handle("0", "[\"item\"]")));
        System.out.println("DataTransform xml etType 2 (shift): " + transform.transform("x2", XML, handle("2", "[{\"operation\":\"shift\",\"spec\":{\"root\":{\"no\":\"invoiceNo\"}}}]")));
        System.out.println("DataTransform xml etType 3 (加一层转xml): " + transform.transform("x3", XML, handle("3", "<request><body></body></request>##$.request.body")));
        System.out.println("ShiftUtil.shift: " + ShiftUtil.shift("s1", JSON, SHIFT));
        System.exit(0);
    }

    static TransformItemConfig item(int index, int jxTypeCode, String path, String value) {
        TransformItemConfig item = new TransformItemConfig();
        item.setIndex(index);
        item.setJxTypeCode(jxTypeCode);
        item.getTransformMap().put(path, value);
        return item;
    }

    static List<ETHandle> handle(String etType, String expression) {
        ETHandle handle = new ETHandle();
        handle.setEtType(etType);
        handle.setExpression(expression);
        return Collections.singletonList(handle);
    }
}
