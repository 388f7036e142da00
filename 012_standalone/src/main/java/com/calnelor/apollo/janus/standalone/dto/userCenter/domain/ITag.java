/*
 * Key-value pair exposed through read-only getters for generic stored data.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter.domain;

/**
 * 描述:通用存储KV
 *
 **/
public interface ITag {

    String getKey();

    String getValue();
}
