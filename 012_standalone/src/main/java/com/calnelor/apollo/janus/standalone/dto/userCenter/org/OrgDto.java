/*
 * Carries one organization as a JSON-ready object that adds descriptive, audit, count and
 * hierarchy fields to Org. Jackson @JsonView tags choose the fields for each response: View-tagged
 * fields appear under View and its subtypes, and View.List-tagged ones only under View.List and
 * its subtypes. Long identifiers are written as JSON strings, and dates use one fixed pattern in
 * GMT+8. Empty collections and an empty switch map are left out of the output. The
 * self-referencing type parameter lets the hierarchy lists hold the concrete subclass, and
 * equality goes by id or by tenantId plus orgCode.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter.org;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.calnelor.apollo.janus.standalone.dto.userCenter.Switch;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.IOperator;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.Org;
import com.calnelor.apollo.janus.standalone.dto.userCenter.view.View;
import com.calnelor.apollo.janus.standalone.utils.userCenter.EnumMapUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * @param <O> 具体实现类型
 */
public class OrgDto<O extends OrgDto<O>> extends Org<O> implements IOperator {

    @JsonView(View.class)
    protected String orgDesc;

    @JsonView(View.class)
    protected String orgBizType;

    /**
     * Tenant name and code are tagged View.List, so a response rendered with a view outside that
     * branch leaves them out while View-tagged fields still show.
     */
    @JsonView(View.List.class)
    protected String tenantName;

    @JsonView(View.List.class)
    protected String tenantCode;

    @JsonView(View.class)
    protected String parentName;

    /**
     * Stored as a raw integer; getRelatedSwitchesMap derives the Switch map from it on every read,
     * and this class adds no setter for that map.
     */
    @JsonView(View.class)
    protected Integer relatedSwitches;

    @JsonView(View.class)
    protected Integer status;

    @JsonView(View.class)
    protected Long gradingRoleId; // 机构本身分级管理角色

    @JsonView(View.class)
    protected Long defaultOrgRoleId;

    @JsonView(View.class)
    protected Integer auditStatus;   //审核状态

    @JsonView(View.class)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    protected Date enabledTime;

    @JsonView(View.class)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    protected Date disabledTime;

    @JsonView(View.class)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    protected Date createTime;

    @JsonView(View.class)
    protected String createrId;

    @JsonView(View.class)
    protected String createrName;

    @JsonView(View.class)
    protected String updaterId;

    @JsonView(View.class)
    protected String updaterName;

    @JsonView(View.class)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    protected Date updateTime;

    @JsonView(View.class)
    protected Long userCount;

    @JsonView(View.class)
    protected Long childrenCount;

    @JsonView(View.class)
    protected Boolean userBound;

    /**
     * NON_EMPTY drops this set from the JSON when it is null or has no elements; the extension and
     * hierarchy collections below follow the same rule.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonView(View.class)
    protected Set<String> companyNos;

    @JsonView(View.class)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    protected Set<OrgExtensionDto> extensions;

    /**
     * Typed with O, so these lists hold the same concrete subclass as the owning object.
     */
    @JsonView(View.class)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    protected List<O> parentOrgs;

    @JsonView(View.class)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    protected List<O> descendants;

    @JsonView(View.class)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    protected List<O> ancestors;

    /**
     * These four role fields carry no view on the field itself. Jackson takes View.List from their
     * getters below, because annotations on a field and its getter merge into one property.
     */
    protected String gradingRoleCode;

    protected String gradingRoleName;

    protected String defaultOrgRoleCode;

    protected String defaultOrgRoleName;


    /**
     * Exposes the inherited id as the org id. The cast requires id to hold a Long or null; any
     * other type throws ClassCastException. ToStringSerializer writes 9007199254740993 as
     * "9007199254740993", so the digits survive in JavaScript clients, whose numbers would round
     * them.
     */
    @Override
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getOrgId() {
        return (Long) this.id;
    }

    /**
     * Overridden to add string serialization; the value is Org's field unchanged.
     */
    @Override
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getTenantId() {
        return tenantId;
    }

    @Override
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getCompanyId() {
        return companyId;
    }

    /**
     * parentId is under the same Long-or-null cast rule as getOrgId.
     */
    @Override
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getParentId() {
        return (Long) parentId;
    }

    /**
     * These overrides put the inherited company fields under View.List, so they appear only in
     * that view branch.
     */
    @Override
    @JsonView(View.List.class)
    public String getTaxNum() {
        return taxNum;
    }

    @Override
    @JsonView(View.List.class)
    public String getCompanyName() {
        return companyName;
    }

    @Override
    @JsonView(View.List.class)
    public String getCompanyCode() {
        return companyCode;
    }

    @JsonView(View.List.class)
    public String getGradingRoleName() {
        return gradingRoleName;
    }

    @JsonView(View.List.class)
    public String getDefaultOrgRoleName() {
        return defaultOrgRoleName;
    }

    @JsonView(View.List.class)
    public String getGradingRoleCode() {
        return gradingRoleCode;
    }

    @JsonView(View.List.class)
    public String getDefaultOrgRoleCode() {
        return defaultOrgRoleCode;
    }

    /**
     * Derived on each call and serialized as relatedSwitchesMap. A null relatedSwitches yields an
     * empty map, which NON_EMPTY then removes, so the JSON has no key at all rather than an empty
     * object.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonView(View.List.class)
    public Map<Switch, Boolean> getRelatedSwitchesMap() {
        if (relatedSwitches == null) {
            return Collections.emptyMap();
        }

        return EnumMapUtils.toEnumMap(Switch.class, relatedSwitches);
    }

    /**
     * Two orgs are equal when their ids match, or otherwise when tenantId and orgCode both match.
     * Example: ids 5 and 5 are equal whatever their codes, and ids 5 and 6 are still equal if they
     * share tenantId and orgCode. Any OrgDto subclass passes the instanceof check.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (! (o instanceof OrgDto) ) {
            return false;
        }
        OrgDto that = (OrgDto) o;
        // Objects.equals treats two null ids as a match, so the first clause alone decides between
        // two orgs with no id.
        return Objects.equals(id, that.id)
            || (Objects.equals(tenantId, that.tenantId)
            && Objects.equals(orgCode, that.orgCode));
    }

    /**
     * Hashes the id alone only when it is a positive Long; a null, zero or negative id falls back
     * to tenantId with orgCode. Example: id 7 hashes as Objects.hash(7L), while a null id with
     * tenant 1 and code A hashes the pair (1, A).
     */
    @Override
    public int hashCode() {
        if (id != null && (Long) id > 0) {
            return Objects.hash(id);
        }
        return Objects.hash(tenantId, orgCode);
    }

    public void setOrgDesc(final String orgDesc) {
        this.orgDesc = orgDesc;
    }

    public void setOrgBizType(final String orgBizType) {
        this.orgBizType = orgBizType;
    }

    public void setTenantName(final String tenantName) {
        this.tenantName = tenantName;
    }

    public void setTenantCode(final String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public void setParentName(final String parentName) {
        this.parentName = parentName;
    }

    public void setRelatedSwitches(final Integer relatedSwitches) {
        this.relatedSwitches = relatedSwitches;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setGradingRoleId(final Long gradingRoleId) {
        this.gradingRoleId = gradingRoleId;
    }

    public void setDefaultOrgRoleId(final Long defaultOrgRoleId) {
        this.defaultOrgRoleId = defaultOrgRoleId;
    }

    public void setAuditStatus(final Integer auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setEnabledTime(final Date enabledTime) {
        this.enabledTime = enabledTime;
    }

    public void setDisabledTime(final Date disabledTime) {
        this.disabledTime = disabledTime;
    }

    @Override
    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
    }

    @Override
    public void setCreaterId(final String createrId) {
        this.createrId = createrId;
    }

    @Override
    public void setCreaterName(final String createrName) {
        this.createrName = createrName;
    }

    @Override
    public void setUpdaterId(final String updaterId) {
        this.updaterId = updaterId;
    }

    @Override
    public void setUpdaterName(final String updaterName) {
        this.updaterName = updaterName;
    }

    @Override
    public void setUpdateTime(final Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserCount(final Long userCount) {
        this.userCount = userCount;
    }

    public void setChildrenCount(final Long childrenCount) {
        this.childrenCount = childrenCount;
    }

    public void setUserBound(final Boolean userBound) {
        this.userBound = userBound;
    }

    /**
     * Stores the caller's set as is, so later changes to that set show through this object; the
     * collection setters below do the same.
     */
    public void setCompanyNos(final Set<String> companyNos) {
        this.companyNos = companyNos;
    }

    public void setExtensions(final Set<OrgExtensionDto> extensions) {
        this.extensions = extensions;
    }

    public void setParentOrgs(final List<O> parentOrgs) {
        this.parentOrgs = parentOrgs;
    }

    public void setDescendants(final List<O> descendants) {
        this.descendants = descendants;
    }

    public void setAncestors(final List<O> ancestors) {
        this.ancestors = ancestors;
    }

    public void setGradingRoleCode(final String gradingRoleCode) {
        this.gradingRoleCode = gradingRoleCode;
    }

    public void setGradingRoleName(final String gradingRoleName) {
        this.gradingRoleName = gradingRoleName;
    }

    public void setDefaultOrgRoleCode(final String defaultOrgRoleCode) {
        this.defaultOrgRoleCode = defaultOrgRoleCode;
    }

    public void setDefaultOrgRoleName(final String defaultOrgRoleName) {
        this.defaultOrgRoleName = defaultOrgRoleName;
    }

    public String getOrgDesc() {
        return orgDesc;
    }

    public String getOrgBizType() {
        return orgBizType;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public String getParentName() {
        return parentName;
    }

    public Integer getRelatedSwitches() {
        return relatedSwitches;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getGradingRoleId() {
        return gradingRoleId;
    }

    public Long getDefaultOrgRoleId() {
        return defaultOrgRoleId;
    }

    public Integer getAuditStatus() {
        return auditStatus;
    }

    public Date getEnabledTime() {
        return enabledTime;
    }

    public Date getDisabledTime() {
        return disabledTime;
    }

    @Override
    public Date getCreateTime() {
        return createTime;
    }

    @Override
    public String getCreaterId() {
        return createrId;
    }

    @Override
    public String getCreaterName() {
        return createrName;
    }

    @Override
    public String getUpdaterId() {
        return updaterId;
    }

    @Override
    public String getUpdaterName() {
        return updaterName;
    }

    @Override
    public Date getUpdateTime() {
        return updateTime;
    }

    public Long getUserCount() {
        return userCount;
    }

    public Long getChildrenCount() {
        return childrenCount;
    }

    public Boolean getUserBound() {
        return userBound;
    }

    public Set<String> getCompanyNos() {
        return companyNos;
    }

    public Set<OrgExtensionDto> getExtensions() {
        return extensions;
    }

    public List<O> getParentOrgs() {
        return parentOrgs;
    }

    public List<O> getDescendants() {
        return descendants;
    }

    public List<O> getAncestors() {
        return ancestors;
    }
}
