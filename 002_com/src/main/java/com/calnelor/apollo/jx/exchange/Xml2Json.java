/*
 * Static helpers that turn XML into JSON via JsonXml, optionally naming elements to force into
 * arrays.
 */
package com.calnelor.apollo.jx.exchange;

import com.calnelor.apollo.jx.utils.JsonXml;

import java.util.ArrayList;
import java.util.Set;

public class Xml2Json {

    @Deprecated
    public static String xml2JSON(String xml) {
        return JsonXml.getInstance().xml2Json(xml, null);
    }

    public static String xml2JSON(String xml, Set<String> forceArrSet) {
        // Null passes through as null; otherwise the set is copied into a list.
        if(null==forceArrSet){
            return JsonXml.getInstance().xml2Json(xml, null);
        }
        return JsonXml.getInstance().xml2Json(xml, new ArrayList<>(forceArrSet));
    }
}
