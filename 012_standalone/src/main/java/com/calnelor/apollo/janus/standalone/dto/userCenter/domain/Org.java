/*
 * Tree node for an organisation that also acts as a company, with its JSON output chosen by view
 * classes. The id, parent id, parent path and children are inherited from TreeNode, and this class
 * adds the code, name, tenant, company, type, tax and host fields. The self-referencing type
 * parameter lets children be of the concrete subclass. Long ids are written as strings.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter.domain;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.view.OrgView;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.view.TokenView;
import com.calnelor.apollo.janus.standalone.dto.userCenter.view.View;
import com.calnelor.apollo.janus.standalone.utils.userCenter.TreeNode;

import java.util.List;

public class Org<O extends Org<O>> extends TreeNode<O, Long> implements IOrg, ICompany {
    /**
     * Each field's JsonView list decides which serialisation views include it; orgCode and orgName
     * are tagged for all three views used here.
     */
    @JsonView({View.class, TokenView.class, OrgView.OrgInfo.class})
    protected String orgCode;
    @JsonView({View.class, TokenView.class, OrgView.OrgInfo.class})
    protected String orgName;
    @JsonView(View.class)
    protected Long tenantId;
    @JsonView(View.class)
    protected Long companyId;
    @JsonView(View.class)
    protected OrgType orgType;
    /**
     * The company details are tagged only with the org-info view.
     */
    @JsonView(OrgView.OrgInfo.class)
    protected String taxNum;
    @JsonView(OrgView.OrgInfo.class)
    protected String companyCode;
    @JsonView(OrgView.OrgInfo.class)
    protected String companyName;
    @JsonView(View.class)
    protected Boolean thisIsHost;

    /**
     * The org id is the inherited TreeNode id, which this getter and setOrgId read and write.
     * ToStringSerializer writes it as a JSON string instead of a number.
     */
    @Override
    @JsonSerialize(using = ToStringSerializer.class)
    @JsonView({View.class, TokenView.class, OrgView.OrgInfo.class})
    public Long getOrgId() {
        return this.id;
    }

    public void setOrgId(Long orgId) {
        this.id = orgId;
    }

    @Override
    public String getOrgCode() {
        return this.orgCode;
    }

    @Override
    public String getOrgName() {
        return this.orgName;
    }

    /**
     * The children are tagged for the org-info and tree views, and these decide whether the
     * subtree is nested in the output.
     */
    @Override
    @JsonView({OrgView.OrgInfo.class, View.Tree.class})
    public List<O> getChildren() {
        return this.children;
    }

    @Override
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getTenantId() {
        return this.tenantId;
    }

    @Override
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getCompanyId() {
        return this.companyId;
    }

    @Override
    @JsonSerialize(using = ToStringSerializer.class)
    @JsonView(View.class)
    public Long getParentId() {
        return this.parentId;
    }

    /**
     * The ancestor path is tagged only with the internal view. It is the value that
     * IOrg.toSeparatedParentIds splits and that IAuthorizedUser matches by prefix.
     */
    @Override
    @JsonView(View.Internal.class)
    public String getParentIds() {
        return this.parentIds;
    }

    @Override
    public OrgType getOrgType() {
        return this.orgType;
    }

    @Override
    public String getTaxNum() {
        return this.taxNum;
    }

    @Override
    public String getCompanyCode() {
        return this.companyCode;
    }

    @Override
    public String getCompanyName() {
        return this.companyName;
    }

    @Override
    public Boolean getThisIsHost() {
        return this.thisIsHost;
    }

    public void setOrgCode(final String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgName(final String orgName) {
        this.orgName = orgName;
    }

    public void setTenantId(final Long tenantId) {
        this.tenantId = tenantId;
    }

    public void setCompanyId(final Long companyId) {
        this.companyId = companyId;
    }

    public void setOrgType(final OrgType orgType) {
        this.orgType = orgType;
    }

    public void setTaxNum(final String taxNum) {
        this.taxNum = taxNum;
    }


    public void setCompanyCode(final String companyCode) {
        this.companyCode = companyCode;
    }

    public void setCompanyName(final String companyName) {
        this.companyName = companyName;
    }

    /**
     * The flag may be null, and IAuthorizedUser.getHostCompanies treats null like false.
     */
    public void setThisIsHost(final Boolean thisIsHost) {
        this.thisIsHost = thisIsHost;
    }
}
