/*
 * Static helpers that turn JSON into XML via JsonXml, optionally naming elements to force into
 * arrays.
 */
package com.calnelor.apollo.jx.exchange;

import com.calnelor.apollo.jx.utils.JsonXml;

import java.util.ArrayList;
import java.util.Set;

public class Json2Xml {

    @Deprecated
    public static String json2XML(String json) {
        return JsonXml.getInstance().json2Xml(json, null);
    }

    public static String json2XML(String json, Set<String> forceArrSet) {
        // Null passes through as null; otherwise the set is copied into a list.
        if(null==forceArrSet){
            return JsonXml.getInstance().json2Xml(json, null);
        }
        return JsonXml.getInstance().json2Xml(json, new ArrayList<>(forceArrSet));
    }
}
