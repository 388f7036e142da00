package com.calnelor.apollo.zookeeper.model;

import java.io.Serializable;

/**
 * 字段匹配条件(EtMapConfig.conditions 的元素)
 */
public class Condition implements Serializable {

}
