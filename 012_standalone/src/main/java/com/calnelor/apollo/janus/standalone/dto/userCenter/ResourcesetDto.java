/*
 * Holds one resource set's identity, owning app, descriptive fields, status and audit trail as a
 * mutable bean for Jackson and Spring binding. Every field is in the View JSON view, so writing
 * with that view emits the whole object. The audit accessors implement IOperator, so code typed
 * against that interface can stamp creator, updater and times without knowing the concrete type.
 * Identity in sets and maps rests on resourcesetId alone.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonView;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.IOperator;
import com.calnelor.apollo.janus.standalone.dto.userCenter.view.View;

import java.util.Date;
import java.util.Objects;

import org.springframework.format.annotation.DateTimeFormat;

public class ResourcesetDto implements IOperator {

    @JsonView({View.class})
    protected Long resourcesetId;
    @JsonView({View.class})
    protected Long appId;
    @JsonView({View.class})
    protected String appName;
    @JsonView({View.class})
    protected Long resourceId;
    @JsonView({View.class})
    protected String resourcesetCode;
    @JsonView({View.class})
    protected String resourcesetName;
    @JsonView({View.class})
    protected String resourcesetDesc;
    @JsonView({View.class})
    protected Integer status;
    /**
     * DateTimeFormat governs binding from request parameters and JsonFormat governs JSON; both use
     * the same pattern, and JSON text is read and written in GMT+8 whatever the server's default
     * zone.
     */
    @JsonView({View.class})
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    protected Date createTime;
    @JsonView({View.class})
    protected String createrId;
    @JsonView({View.class})
    protected String createrName;
    @JsonView({View.class})
    protected String updaterId;
    @JsonView({View.class})
    protected String updaterName;
    @JsonView({View.class})
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    protected Date updateTime;
    @JsonView({View.class})
    protected Long roleId;

    /**
     * Compares only resourcesetId and ignores every other field. Because it uses getClass rather
     * than instanceof, a subclass instance never equals a ResourcesetDto. Two instances whose ids
     * are both null compare equal, so unsaved objects collapse into one entry in a HashSet.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ResourcesetDto that = (ResourcesetDto) o;
        return Objects.equals(resourcesetId, that.resourcesetId);
    }

    /**
     * Hashes the same single field that equals uses. Changing resourcesetId while the object sits
     * in a hash-based set or map leaves it under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(resourcesetId);
    }

    public void setResourcesetId(final Long resourcesetId) {
        this.resourcesetId = resourcesetId;
    }

    public void setAppId(final Long appId) {
        this.appId = appId;
    }

    public void setAppName(final String appName) {
        this.appName = appName;
    }

    public void setResourceId(final Long resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourcesetCode(final String resourcesetCode) {
        this.resourcesetCode = resourcesetCode;
    }

    public void setResourcesetName(final String resourcesetName) {
        this.resourcesetName = resourcesetName;
    }

    public void setResourcesetDesc(final String resourcesetDesc) {
        this.resourcesetDesc = resourcesetDesc;
    }

    public void setStatus(final Integer status) {
        this.status = status;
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

    /**
     * roleId plays no part in equality, but it is in the View view, so it is written out alongside
     * the set's own data.
     */
    public void setRoleId(final Long roleId) {
        this.roleId = roleId;
    }

    public Long getResourcesetId() {
        return resourcesetId;
    }

    public Long getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public String getResourcesetCode() {
        return resourcesetCode;
    }

    public String getResourcesetName() {
        return resourcesetName;
    }

    public String getResourcesetDesc() {
        return resourcesetDesc;
    }

    public Integer getStatus() {
        return status;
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

    public Long getRoleId() {
        return roleId;
    }
}
