package com.calnelor.apollo.janus.standalone.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.boot.sql.init.dependency.AbstractBeansOfTypeDependsOnDatabaseInitializationDetector;

/**
 * MyBatis 在 schema.sql 执行之后才创建（有服务在启动时就查表），在 META-INF/spring.factories 中登记
 */
public class MybatisDependsOnDatabaseInitializationDetector extends AbstractBeansOfTypeDependsOnDatabaseInitializationDetector {

    @Override
    protected Set<Class<?>> getDependsOnDatabaseInitializationBeanTypes() {
        return new HashSet<>(Arrays.asList(SqlSessionFactory.class, SqlSessionTemplate.class));
    }
}
