package com.calnelor.apollo.back.dao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DAO 基类, 注入 JdbcTemplate
 */
public class BaseDaoImpl<T> {

    @Autowired
    protected JdbcTemplate jdbcTemplate;
}
