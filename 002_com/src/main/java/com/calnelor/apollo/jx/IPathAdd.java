package com.calnelor.apollo.jx;

import java.util.Map;

/**
 * Adds a value at each json-path key and returns the updated json.
 */
public interface IPathAdd {

    /**
     * 添加json-path
     * @param source
     * @param pathValueMap
     */
    String add(String source, Map<String, String> pathValueMap);
}
