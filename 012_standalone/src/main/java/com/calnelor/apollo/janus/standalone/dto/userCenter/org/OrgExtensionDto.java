/*
 * Describes one extension entry attached to an organization structure, adding org and tenant
 * labels to ExtensionDto. orgStructId shows under View, and the three labels only under View.List.
 * Identity rests on orgStructId plus the inherited extension key.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter.org;

import com.fasterxml.jackson.annotation.JsonView;
import com.calnelor.apollo.janus.standalone.dto.userCenter.ExtensionDto;
import com.calnelor.apollo.janus.standalone.dto.userCenter.view.View;

import java.util.Objects;

public class OrgExtensionDto extends ExtensionDto {

    @JsonView(View.class)
    protected Long orgStructId;

    @JsonView(View.List.class)
    protected String tenantName;

    @JsonView(View.List.class)
    protected String tenantCode;

    @JsonView(View.List.class)
    protected String orgName;

    /**
     * Equal when orgStructId and extension key both match, whatever the tenant or org names.
     * Example: struct 3 with key k equals any other struct-3, key-k entry, so a hash-based Set
     * such as OrgDto's extensions keeps only one of them.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (! (o instanceof OrgExtensionDto) ) {
            return false;
        }
        OrgExtensionDto that = (OrgExtensionDto) o;
        return Objects.equals(orgStructId, that.getOrgStructId())
            && Objects.equals(super.getExtensionKey(), that.getExtensionKey());
    }

    /**
     * Hashes the same two values equals compares, so equal entries land in the same bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(orgStructId, super.getExtensionKey());
    }

    public void setOrgStructId(final Long orgStructId) {
        this.orgStructId = orgStructId;
    }

    public void setTenantName(final String tenantName) {
        this.tenantName = tenantName;
    }

    public void setTenantCode(final String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public void setOrgName(final String orgName) {
        this.orgName = orgName;
    }

    public Long getOrgStructId() {
        return orgStructId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public String getOrgName() {
        return orgName;
    }

}
