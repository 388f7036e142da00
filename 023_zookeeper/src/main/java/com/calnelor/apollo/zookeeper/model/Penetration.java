package com.calnelor.apollo.zookeeper.model;

import java.io.Serializable;

/**
 * 穿透端口项(PenetrationPort 的元素, 随节点数据 java 序列化)
 */
public class Penetration implements Serializable {

}
