package com.calnelor.local.base.util;

import com.alibaba.fastjson.JSONObject;

import java.beans.PropertyDescriptor;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ReflectionUtils;

public class XBeanUtils {

    /**
     * 对象的可读属性转成 JSONObject(值保持原类型)
     */
    public static JSONObject obj2Map(Object obj) {
        JSONObject map = new JSONObject(true);
        for (PropertyDescriptor pd : getPropertyDescriptors(obj.getClass())) {
            if (pd.getReadMethod() != null && !"class".equals(pd.getName())) {
                map.put(pd.getName(), ReflectionUtils.invokeMethod(pd.getReadMethod(), obj));
            }
        }
        return map;
    }

    /**
     * Spring 的内省结果, 链式(返回 this)的 setter 也算写方法
     */
    public static PropertyDescriptor[] getPropertyDescriptors(Class<?> clazz) {
        return BeanUtils.getPropertyDescriptors(clazz);
    }
}
