/*
 * Lombok-generated getters, setters, equals, hashCode and toString over string fields describing
 * one cached request mapping and its forwarding target.
 */
package com.calnelor.apollo.janus.standalone.cache;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class RequestMappingCacheDto {
    private String forwardUrl;
    private String prefix;
    private String projectType;
    private String providerNo;
    private String needUserTokenCheck;
    private String api;
    private String action;
    private String parentAction;
    private String variablesMap;
}
