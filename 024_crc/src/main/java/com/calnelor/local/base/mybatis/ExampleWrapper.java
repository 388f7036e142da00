package com.calnelor.local.base.mybatis;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 按样例查询: 请求参数里与实体属性同名且不为空的值作为等值条件(其他参数如 page/limit 忽略)
 */
public class ExampleWrapper<T> extends QueryWrapper<T> {

    private static final long serialVersionUID = 1L;

    public ExampleWrapper(Class<T> entityClass, Map<String, String> params) {
        super.setEntityClass(entityClass);
        TableInfo tableInfo = TableInfoHelper.getTableInfo(entityClass);
        if (tableInfo.havePK()) {
            String id = params.get(tableInfo.getKeyProperty());
            eq(StringUtils.isNotBlank(id), tableInfo.getKeyColumn(), id);
        }
        for (TableFieldInfo field : tableInfo.getFieldList()) {
            String value = params.get(field.getProperty());
            eq(StringUtils.isNotBlank(value), field.getColumn(), value);
        }
    }
}
