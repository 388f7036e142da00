package com.calnelor.apollo.janus.standalone.checks;

import java.util.Map;

/**
 * 请求检查项
 *
 *
 */
public interface Checker {
    /**
     *
     * @param recordMap 检查项入参
     */
    void  check( Map<String, String> recordMap) ;
}
