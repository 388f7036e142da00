package com.calnelor.apollo.jx.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 映射规则(EtMapConfig.mappingHandle)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EtMappingHandle implements Serializable {

}
