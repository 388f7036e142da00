/*
 * Carries one monitoring notice: the object and project it concerns, its content, type, recipient
 * and status. When JSON is bound to it, Jackson skips unknown fields, and Lombok generates the
 * accessors.
 */
package com.calnelor.apollo.janus.standalone.params;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.calnelor.apollo.janus.standalone.enums.ProtocolEnum;
import lombok.Data;

import java.io.Serializable;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class MonitorParam implements Serializable {
    private Integer monitorIdType = 0;
    private String monitorType;
    private String objectType;
    private String code;
    private String objectId;
    private String providerNo;
    private String projectId;
    private String noticeStatus = "1";
    private String noticeContent;
    private String noticeType;
    private String acceptor;
    private String indicator;
    /**
     * Jackson fills fields through setters after the no-arg constructor, so absent JSON fields
     * keep these defaults: monitorIdType 0, noticeStatus "1", and the TCP entry's name here.
     */
    private String dataType = ProtocolEnum.TCP.getName();
    private String monitorId;
    private String subject;

}
