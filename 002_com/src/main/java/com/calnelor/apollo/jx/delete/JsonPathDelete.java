/*
 * Loads the JSON into JsonPathUtil, removes each given path in the set's iteration order, and
 * returns the resulting JSON.
 */
package com.calnelor.apollo.jx.delete;

import com.calnelor.apollo.jx.IPathDelete;
import com.calnelor.apollo.jx.utils.JsonPathUtil;

import java.util.Set;

public class JsonPathDelete implements IPathDelete {

    private JsonPathUtil jsonPathUtil = new JsonPathUtil();

    @Override
    public String delete(String json, Set<String> pathList){
        jsonPathUtil.parse(json);
        pathList.forEach(path->{
            jsonPathUtil.delete(path);
        });
        return jsonPathUtil.getJson();
    }
}
