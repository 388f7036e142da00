/*
 * Runs an ordered list of handles, each a type code plus an expression, over a message body and
 * returns the result. Whether the body is JSON is decided once, so that branch's codes apply to
 * the whole list even after a step turns the body into XML. JSON steps go through JsonPathUtil,
 * whose parse loads the document that later add, delete and getJson calls change and read.
 */
package com.calnelor.apollo.jx.complex;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.calnelor.apollo.jx.exchange.Json2Xml;
import com.calnelor.apollo.jx.exchange.Xml2Json;
import com.calnelor.apollo.jx.utils.JsonPathUtil;
import com.calnelor.apollo.jx.utils.ShiftUtil;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class DataTransform {

    /**
     * Makes reads return the matching paths in bracket form, such as $['data']['status'], instead
     * of their values.
     */
    public static Configuration CONF_AS_PATH_LIST = Configuration.builder().options(Option.AS_PATH_LIST).build();

    /**
     * 字符转换处理
     */
    public String transform(String businessType, String body, List<ETHandle> etHandleList) {

        // A null or whitespace-only body skips every handle and is returned unchanged.
        if (StringUtils.isNotBlank(body)) {
            if (JacksonUtil.getInstance().isJson(body)) {
                // Each handle reads the body the previous one produced; an unknown code leaves it
                // as is.
                for (ETHandle handle : etHandleList) {
                    switch (handle.getEtType()) {
                        //不做处理
                        case "0": {
                            break;
                        }
                        //去头
                        case "1": {
                            // Replaces the body with the part found at the handle's path, then
                            // clears the loaded document.
                            JsonPathUtil.parse(body);
                            body = JsonPathUtil.getJson(handle.getExpression());
                            JsonPathUtil.clear();
                            break;
                        }
                        //属性拆分合并
                        case "2": {
                            body = ShiftUtil.shift(businessType, body, handle.getExpression());
                            break;
                        }
                        //上加一层并转换成xml
                        case "3": {
                            // The expression splits on ## into an XML template, a path inside it,
                            // and an optional JSON list of element names forced into arrays; fewer
                            // than two parts makes handles[1] throw.
                            String[] handles = handle.getExpression().split("##");
                            String template = null;
                            if (handles.length == 3) {
                                template = Xml2Json.xml2JSON(handles[0], new HashSet<>(JacksonUtil.getInstance().fromJsonToList(handles[2], String.class)));
                            } else {
                                template = Xml2Json.xml2JSON(handles[0], null);
                            }
                            // The node at that path in the template is deleted and the body added
                            // there, so the body gains an outer wrapper before the whole is turned
                            // into XML.
                            JsonPathUtil.parse(template);
                            JsonPathUtil.delete(handles[1]);
                            JsonPathUtil.add(handles[1], body);
                            body = JsonPathUtil.getJson();
                            body = Json2Xml.json2XML(body, null);
                            break;
                        }
                        //字段重写
                        case "4": {
                            // Paths come from this parse of the body before any rewrite, while
                            // values are read from the helper's copy, which earlier entries may
                            // already have changed.
                            DocumentContext documentContext = JsonPath.parse(body, CONF_AS_PATH_LIST);
                            // Each key is a path plus a last dot segment holding the value to
                            // match; e.g. key $.data.status.Y with value 1 deletes a status of y
                            // or Y and adds 1 there.
                            Map<String, Object> map = JacksonUtil.getInstance().fromJson(handle.getExpression(), Map.class);
                            JsonPathUtil.parse(body);
                            if (null != map && !map.isEmpty()) {
                                for (Map.Entry<String, Object> entry : map.entrySet()) {
                                    if (StringUtils.isNotBlank(entry.getKey())) {
                                        // A key with no dot makes lastIndexOf return -1 and
                                        // substring throw.
                                        String p = entry.getKey().substring(0, entry.getKey().lastIndexOf("."));
                                        List<String> pathList = documentContext.read(p);
                                        if (CollectionUtils.isEmpty(pathList)) {
                                            continue;
                                        }
                                        pathList.forEach(finalPath -> {
                                            // $['data']['status'] becomes $.data'].status'] and
                                            // then $.data.status.
                                            String fPath = finalPath.replaceAll("\\['", ".").replaceAll("'\\]", "");
                                            Object orignValue = JsonPathUtil.getJson(fPath);
                                            String compValue = entry.getKey().substring(entry.getKey().lastIndexOf(".") + 1);
                                            // A non-string value at the path throws
                                            // ClassCastException.
                                            if (null != orignValue && compValue != null && ((String) orignValue).equalsIgnoreCase(compValue)) {
                                                String newValue = String.valueOf(entry.getValue());
                                                // A dotted replacement adds its tail at the path
                                                // before its last dot, e.g. $.data.flag adds flag at
                                                // $.data; otherwise the field is deleted and
                                                // re-added with the replacement.
                                                if (newValue.contains(".")) {
                                                    JsonPathUtil.add(newValue.substring(0, newValue.lastIndexOf(".")), newValue.substring(newValue.lastIndexOf(".") + 1));
                                                } else {
                                                    JsonPathUtil.delete(fPath);
                                                    JsonPathUtil.add(fPath, entry.getValue());
                                                }
                                            }
                                        });
                                    } else {
                                        // A blank key adds a dotted replacement unconditionally
                                        // and otherwise does nothing.
                                        String newValue = String.valueOf(entry.getValue());
                                        if (newValue.contains(".")) {
                                            JsonPathUtil.add(newValue.substring(0, newValue.lastIndexOf(".")), newValue.substring(newValue.lastIndexOf(".") + 1));
                                        }
                                    }
                                }
                            }
                            body = JsonPathUtil.getJson();
                            break;
                        }
                    }
                }
            } else {
                // Non-JSON bodies honour only codes 0, 2 and 3.
                for (ETHandle handle : etHandleList) {
                    switch (handle.getEtType()) {
                        //xml转json
                        case "0": {
                            // A non-blank expression is a JSON list of element names to force into
                            // arrays.
                            if (StringUtils.isNotBlank(handle.getExpression())) {
                                body = Xml2Json.xml2JSON(body, new HashSet<>(JacksonUtil.getInstance().fromJsonToList(handle.getExpression(), String.class)));
                            } else {
                                body = Xml2Json.xml2JSON(body, null);
                            }
                            break;
                        }
                        //属性拆分合并
                        case "2": {
                            body = ShiftUtil.shift(businessType, body, handle.getExpression());
                            break;
                        }
                        //上加一层并转换成xml
                        case "3": {
                            String[] handles = handle.getExpression().split("##");
                            String template = null;
                            if (handles.length == 3) {
                                template = Xml2Json.xml2JSON(handles[0], new HashSet<>(JacksonUtil.getInstance().fromJsonToList(handles[2], String.class)));
                            } else {
                                template = Xml2Json.xml2JSON(handles[0], null);
                            }
                            JsonPathUtil.parse(template);
                            JsonPathUtil.delete(handles[1]);
                            JsonPathUtil.add(handles[1], body);
                            body = JsonPathUtil.getJson();
                            body = Json2Xml.json2XML(body, null);
                            break;
                        }
                    }
                }
            }
        }
        return body;
    }
}
