/*
 * Holds one user as a flat row of text fields: identity, contact, invoicing and device codes, plus
 * role and organisation names and codes, each kept in a single string. Every field is a String, so
 * statuses and types arrive already formatted. Lombok generates the accessors and a toString that
 * prints every field, email and phone included.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter.user;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class UserExportDto{

    /**
     * 用户id
     */
    private String userId;

    /**
     * 用户名称
     */
    private String userName;

    /**
     * 用户编码
     */
    private String userCode;

    /**
     * 工号
     */
    private String userNumber;

    /**
     * 状态
     */
    private String status;

    /**
     * 邮件
     */
    private String email;

    /**
     * 手机号
     */
    private String telPhone;

    /**
     * 开户名称编码
     */
    private String accountName;

    /**
     * 开票主体名称
     */
    private String invoices;

    /**
     * 开票终端编码
     */
    private String ticketOpeningTerminal;

    /**
     *  打印设备编码
     */
    private String printingEquipment;

    /**
     * 角色名称
     */
    private String roleNames;

    /**
     * 角色编码
     */
    private String roleCodes;

    /**
     * 组织名称
     */
    private String orgNames;

    /**
     * 组织编码
     */
    private String orgCodes;

    /**
     * 平台类型
     */
    private String sourceType;

}
