package com.calnelor.apollo.core.utils.args;

import com.calnelor.apollo.utils.JacksonUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 参数校验器：规则取自 classpath 下的 verifiers.properties（类全名=必填属性，逗号分隔）
 */
public class Verifiers {

    private static final String DEFAULT_RULES = "verifiers.properties";

    private final Map<String, String[]> rules = new HashMap<>();

    public static Verifiers buildDefaultVerifiers() throws IOException {
        Properties props = new Properties();
        try (InputStream in = Verifiers.class.getClassLoader().getResourceAsStream(DEFAULT_RULES)) {
            if (null == in) {
                throw new FileNotFoundException(DEFAULT_RULES);
            }
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        Verifiers verifiers = new Verifiers();
        for (String clazz : props.stringPropertyNames()) {
            verifiers.rules.put(clazz, StringUtils.split(props.getProperty(clazz), ", "));
        }
        return verifiers;
    }

    /**
     * 校验必填属性（集合逐个校验），不通过抛出 IllegalArgumentException
     */
    public void processVerify(Object obj) {
        if (null == obj) {
            throw new IllegalArgumentException("校验对象不能为空");
        }
        if (obj instanceof Collection) {
            ((Collection<?>) obj).forEach(this::processVerify);
            return;
        }
        String[] fields = rules.get(obj.getClass().getName());
        if (null == fields) {
            return;
        }
        Map<String, Object> values = JacksonUtil.getInstance().convertToMap(obj, String.class, Object.class);
        for (String field : fields) {
            Object value = values.get(field);
            if (ObjectUtils.isEmpty(value) || (value instanceof String && StringUtils.isBlank((String) value))) {
                throw new IllegalArgumentException(obj.getClass().getSimpleName() + "." + field + " 不能为空");
            }
        }
    }
}
