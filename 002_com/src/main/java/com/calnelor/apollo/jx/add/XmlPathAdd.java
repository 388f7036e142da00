package com.calnelor.apollo.jx.add;

/**
 * xml 新增xpath类型暂时不实现
 */
public class XmlPathAdd {

}
