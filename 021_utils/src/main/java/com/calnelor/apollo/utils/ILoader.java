/*
 * Contract for downloading jar files and for starting or destroying code loaded from them under a
 * caller-chosen key. Each method returns one of the integer status codes below, with SUCCESS as 0.
 */
package com.calnelor.apollo.utils;

import java.net.URL;

public interface ILoader {

    Integer SUCCESS = 0;
    Integer FAIL = 1;
    Integer FAIL_CONNECTION = 101;
    Integer FAIL_SAVE_FILE = 102;
    Integer FAIL_START = 201;
    Integer FAIL_DESTROY = 301;
    Integer FAIL_DNOT_METHOD = 302;
    Integer FAIL_NOBJ_DESTROY = 303;
    Integer FAIL_RELEASE = 401;

    int download(URL url, String path, String saveFName);

    int start(String key, URL[] jarUrls, String fullName, String method, Class[] args1, Object[] args2);

    int start(String key, URL[] jarUrls);

    int destroy(String key, String methodName, Class[] args1, Object[] args2);

    int destroy(String key);

}
