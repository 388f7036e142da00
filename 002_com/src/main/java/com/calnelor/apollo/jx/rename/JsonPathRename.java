/*
 * Loads the JSON into JsonPathUtil, applies rename with each map key and value in turn, and
 * returns the changed JSON.
 */
package com.calnelor.apollo.jx.rename;

import com.calnelor.apollo.jx.IPathRename;
import com.calnelor.apollo.jx.utils.JsonPathUtil;

import java.util.Map;

public class JsonPathRename implements IPathRename {

    private JsonPathUtil jsonPathUtil = new JsonPathUtil();

    @Override
    public String rename(String json, Map<String,String> pathMap){
        jsonPathUtil.parse(json);
        pathMap.forEach((k,v)->{
            jsonPathUtil.rename(k, v);
        });
        return jsonPathUtil.getJson();
    }
}
