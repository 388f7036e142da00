/*
 * Describes an organisation node: its ids, code, name, tenant and company, parent links, type and
 * host flag. The parentIds string holds the ancestor path, which toSeparatedParentIds splits into
 * a list using OrgType's pattern. separator delegates to the org type.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Splitter;

import java.util.List;

/**
 * 描述: 机构组织结构
 *
 **/
public interface IOrg {

    Long getOrgId();

    String getOrgCode();

    String getOrgName();

    Long getTenantId();

    Long getCompanyId();

    Long getParentId();

    /**
     * 当前节点以父节点跟节点一起分割的id列表。
     *
     * @return ids
     */
    String getParentIds();


    OrgType getOrgType();

    Boolean getThisIsHost();


    @JsonIgnore
    default String separator() {
        if (getOrgType() == null) {
            return null;
        }
        // A null type returns null, while any exception from the type's separator is rethrown as
        // IllegalArgumentException.
        try {
            return getOrgType().separator();
        } catch (Exception e) {
            throw new IllegalArgumentException("非法的组织类型");
        }
    }

    @JsonIgnore
    default List<String> toSeparatedParentIds() {
        final String parentIds = getParentIds();
        // Null or empty parentIds give null rather than an empty list; otherwise segments are
        // trimmed and blank ones are dropped.
        if (parentIds == null || "".equals(parentIds)) {
            return null;
        }
        return Splitter.on(OrgType.regexPattern()).trimResults().omitEmptyStrings().splitToList(parentIds);
    }
}
