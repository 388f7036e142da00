/*
 * Adds each path-value pair of a map to a parsed JSON string and returns the result.
 */
package com.calnelor.apollo.jx.add;

import com.calnelor.apollo.jx.IPathAdd;
import com.calnelor.apollo.jx.utils.JsonPathUtil;

import java.util.Map;

/**
 * json 新增jsonpath类型
 */
public class JsonPathAdd implements IPathAdd {

    private JsonPathUtil jsonPathUtil = new JsonPathUtil();

    @Override
    public String add(String source, Map<String, String> pathValueMap) {
        // Parse first: the util holds the document that the adds then modify.
        jsonPathUtil.parse(source);
        pathValueMap.forEach((k, v) -> jsonPathUtil.add(k, v));

        return jsonPathUtil.getJson();
    }
}
