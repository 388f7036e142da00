package com.calnelor.apollo.client.base.web.starter.springboot.config;

/**
 * <strong>Class.</strong>
 * <p>
 * 扩展属性
 * </p>
 *
 */
public class ExtendProperties
{
}
