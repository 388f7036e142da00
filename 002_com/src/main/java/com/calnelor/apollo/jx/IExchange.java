package com.calnelor.apollo.jx;

import java.util.Map;

/** json exchange */
public interface IExchange {
    /**
     * 转化json
     * @param source
     * @param destinationTemplate
     * @return
     */
    String exchange(String source, String destinationTemplate, Map<String, String> map);


    /**
     * Same conversion as the overload above, but without a key-value map.
     */
    String exchange(String source, String destinationTemplate);

}
