/*
 * Converts between JSON and XML by driving a pooled HtmlUnitDriver through a page form. Each call
 * borrows a driver, clicks reset and optionally types a force-array key list. It then types the
 * input, clicks the convert button, reads the output field's value and returns the driver. One
 * eagerly created instance owns the pool, so all callers share at most 100 drivers. Any failure,
 * including waiting over a second for a free driver, is logged and yields null.
 */
package com.calnelor.apollo.jx.utils;

import com.calnelor.apollo.utils.ErrorUtil;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.openqa.selenium.By;
import org.openqa.selenium.htmlunit.DefaultJsonXmlPool;
import org.openqa.selenium.htmlunit.DefaultPooledJsonXmlFactory;
import org.openqa.selenium.htmlunit.HtmlUnitDriver;

@Slf4j
public class JsonXml {

    private static JsonXml jsonXml = new JsonXml();

    private DefaultPooledJsonXmlFactory objFactory = new DefaultPooledJsonXmlFactory();
    private DefaultJsonXmlPool objPool = null;
    private GenericObjectPoolConfig config = new GenericObjectPoolConfig();

    private JsonXml() {
        // At most 100 drivers exist at once. The pool-level wait is one second, and both
        // converters also pass 1000 ms to borrowObject.
        config.setMaxTotal(100);
        config.setMaxWaitMillis(1000);
        objPool = new DefaultJsonXmlPool(objFactory, config);
    }

    public static JsonXml getInstance() {
        return jsonXml;
    }

    /**
     * JSON转XML
     *
     * @param json       源json字符串
     * @param forceArrSet 强制成为数组的key集合
     */
    public String json2Xml(String json, List<String> forceArrSet) {
        String xml = null;
        HtmlUnitDriver webDriver = null;
        try {
            // The driver is reused across calls, so the form is reset before anything is typed;
            // sendKeys adds to any text already in a field.
            webDriver = (HtmlUnitDriver) objPool.borrowObject(1000);
            // reset
            webDriver.findElement(By.id("reset")).click();
            // forceArr
            if (CollectionUtils.isNotEmpty(forceArrSet)) {
                // Wraps the keys in brackets: a and b give [a,b], and a single key a gives [a],
                // because its index is both first and last.
                StringBuffer stringBuffer = new StringBuffer();
                int length = forceArrSet.size();
                for (int i = 0; i < length; i++) {
                    if (i == 0) {
                        stringBuffer.append("[");
                    }
                    stringBuffer.append(forceArrSet.get(i));
                    if (i == (length - 1)) {
                        stringBuffer.append("]");
                    } else {
                        stringBuffer.append(",");
                    }
                }
                webDriver.findElement(By.id("forceArr")).sendKeys(stringBuffer.toString());
            }
            // input json
            webDriver.findElement(By.id("json")).sendKeys(json);
           // click convert (toxml)
            webDriver.findElement(By.id("toxml")).click();
           // get xml value
            xml = webDriver.findElement(By.id("xml")).getAttribute("value");
        } catch (Exception e) {
            log.error(ErrorUtil.getStackMsg(e));
        } finally {
            if (null != webDriver) {
                // Returned in finally so a failed conversion does not keep the driver out of the
                // pool; if borrowing failed there is nothing to return.
                objPool.returnObject(webDriver);
            }
        }
        return xml;
    }

    /**
     * XML转JSON
     *
     * @param xml 源xml字符串
     * @param forceArrSet 强制成为数组的key集合
     */
    public String xml2Json(String xml, List<String> forceArrSet) {
        String json = null;
        HtmlUnitDriver webDriver = null;
        try {
            webDriver = (HtmlUnitDriver) objPool.borrowObject(1000);
            // reset
            webDriver.findElement(By.id("reset")).click();
            // forceArr
            if (CollectionUtils.isNotEmpty(forceArrSet)) {
                // Unlike json2Xml, keys are joined without brackets: a and b give a,b.
                StringBuffer stringBuffer = new StringBuffer();
                int length = forceArrSet.size();
                for (int i = 0; i < length; i++) {
                    if (i == 0) {
                        stringBuffer.append(forceArrSet.get(i));
                    } else {
                        stringBuffer.append(",");
                        stringBuffer.append(forceArrSet.get(i));
                    }
                }
                webDriver.findElement(By.id("forceArr")).sendKeys(stringBuffer.toString());
            }

           // input xml
            webDriver.findElement(By.id("xml")).sendKeys(xml);

            // click convert (tojson)
            webDriver.findElement(By.id("tojson")).click();

            // get json value
            json = webDriver.findElement(By.id("json")).getAttribute("value");
        } catch (Exception e) {
            log.error(ErrorUtil.getStackMsg(e));
        } finally {
            if (null != webDriver) {
                objPool.returnObject(webDriver);
            }
        }
        return json;
    }



}
