package com.calnelor.apollo.jx;

import com.calnelor.apollo.jx.bean.TransformConfig;
import com.calnelor.apollo.jx.bean.TransformItemConfig;
import com.calnelor.apollo.jx.complex.DataTransform;
import com.calnelor.apollo.jx.complex.ETHandle;
import com.calnelor.apollo.jx.utils.ShiftUtil;

import java.util.ArrayList;
import java.util.Arrays;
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
        System.out.println("TransformService add/delete/rename: " + new TransformService().transform(JSON, config(
                item(1, 1, "$.invoice.color", "1"), item(2, 2, "$.invoice.remark", ""), item(3, 3, "$.invoice.no", "invoiceNo"))));
        TransformItemConfig json2json = item(1, 4, "$.invoice.no", "$.head.invoiceNo");
        json2json.setDestinationTemplate("{\"head\":{}}");
        System.out.println("TransformService json2json: " + new TransformService().transform(JSON, config(json2json)));

        DataTransform transform = new DataTransform();
        System.out.println("DataTransform json etType 0 (不处理): " + transform.transform("t0", JSON, handles(handle("0", null))));
        System.out.println("DataTransform json etType 1 (去头 $.invoice): " + transform.transform("t1", JSON, handles(handle("1", "$.invoice"))));
        System.out.println("DataTransform json etType 2 (shift): " + transform.transform("t2", JSON, handles(handle("2", SHIFT))));
        System.out.println("DataTransform json etType 3 (加一层转xml): " + transform.transform("t3", JSON, handles(handle("3", "<request><body></body></request>##$.request.body"))));
        System.out.println("DataTransform json etType 4 (字段重写 type s→专票): " + transform.transform("t4", JSON, handles(handle("4", "{\"$.invoice.type.s\":\"专票\"}"))));
        System.out.println("DataTransform xml etType 0 (xml转json, item 为数组): " + transform.transform("x0", XML, handles(handle("0", "[\"item\"]"))));
        // xml 报文的 2、3 作用于 0 转出的 json
        System.out.println("DataTransform xml etType 0,2 (转json后shift): " + transform.transform("x2", XML, handles(handle("0", null), handle("2", "[{\"operation\":\"shift\",\"spec\":{\"root\":{\"no\":\"invoiceNo\"}}}]"))));
        System.out.println("DataTransform xml etType 0,3 (转json后加一层转xml): " + transform.transform("x3", XML, handles(handle("0", null), handle("3", "<request><body></body></request>##$.request.body"))));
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

    static TransformConfig config(TransformItemConfig... items) {
        TransformConfig config = new TransformConfig();
        config.setTransformItemConfigs(new ArrayList<>(Arrays.asList(items)));
        return config;
    }

    static ETHandle handle(String etType, String expression) {
        ETHandle handle = new ETHandle();
        handle.setEtType(etType);
        handle.setExpression(expression);
        return handle;
    }

    static List<ETHandle> handles(ETHandle... handles) {
        return Arrays.asList(handles);
    }
}
