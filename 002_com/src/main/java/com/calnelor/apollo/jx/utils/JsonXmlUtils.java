package com.calnelor.apollo.jx.utils;

/**
 * JsonXml 页面资源(jsonxml.html、jkl-dumper.js、jquery.min.js、ObjTree.js)所在 jar 的定位类
 */
public class JsonXmlUtils {

}
