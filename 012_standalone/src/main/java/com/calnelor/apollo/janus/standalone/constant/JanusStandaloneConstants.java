package com.calnelor.apollo.janus.standalone.constant;

import com.calnelor.apollo.janus.standalone.cache.RequestMappingCacheDto;

import org.springframework.web.util.pattern.PathPatternParser;

public class JanusStandaloneConstants {

    public static final PathPatternParser defaultInstance = PathPatternParser.defaultInstance;

    /**
     * 路由缓存中的标记：无匹配路由 / 无授权，按引用比较
     */
    public static final RequestMappingCacheDto not_mapping = new RequestMappingCacheDto();

    public static final RequestMappingCacheDto unauthorized = new RequestMappingCacheDto();
}
