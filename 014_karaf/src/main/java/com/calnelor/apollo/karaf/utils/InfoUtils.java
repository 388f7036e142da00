package com.calnelor.apollo.karaf.utils;

import com.calnelor.apollo.utils.ErrorUtil;

import java.lang.reflect.Field;

import javax.management.openmbean.CompositeData;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfoUtils {
	private static final Logger logger = LoggerFactory.getLogger(InfoUtils.class);

	/**
	 * CompositeData 各项按名称(首字母大写, 如 SymbolicName)写入 bean 的同名字段
	 */
	public static void doBeanTransfer(Object bean, CompositeData data) {
		for (Field field : bean.getClass().getDeclaredFields()) {
			String key = StringUtils.capitalize(field.getName());
			if (!data.containsKey(key)) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(bean, data.get(key));
			} catch (Exception e) {
				logger.error(ErrorUtil.getStackMsg(e));
			}
		}
	}
}
