package com.calnelor.apollo.core.domain;

import java.io.Serializable;

/**
 * 领域对象基类
 */
public class BaseDomain implements Serializable {

    private static final long serialVersionUID = 1L;
}
