package com.calnelor.apollo.janus.standalone.sdk.config.labelPick;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 取件标签的条件（LabelsDataDto.conditions），SDK 不读取其内容
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConditionDto implements Serializable {
}
