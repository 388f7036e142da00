/*
 * Models one resource of an application as a mutable bean whose fields are all marked for View,
 * including the creator and updater audit fields that AccountDto leaves unmarked. Dates use the
 * same pattern and GMT+8 zone as in AccountDto. Identity is resourceId when both sides have one,
 * and otherwise the pair of appId and resourceCode; the audit accessors implement IOperator.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonView;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.IOperator;
import com.calnelor.apollo.janus.standalone.dto.userCenter.view.View;

import java.util.Date;
import java.util.Objects;

import org.springframework.format.annotation.DateTimeFormat;

public class ResourceDto implements IOperator {

    @JsonView(View.class)
    protected Long resourceId;

    @JsonView(View.class)
    protected Long appId;

    @JsonView(View.class)
    protected String appName;

    /**
     * Together with appId, identifies the resource in equals and hashCode when resourceId is
     * absent.
     */
    @JsonView(View.class)
    protected String resourceCode;

    @JsonView(View.class)
    protected String resourceName;

    @JsonView(View.class)
    protected Integer resourcePlatform;

    @JsonView(View.class)
    protected Integer resourceType;

    @JsonView(View.class)
    protected Long parentId;

    @JsonView(View.class)
    protected String parentName;

    @JsonView(View.class)
    protected Integer status;

    /**
     * Because the getter is getIsServicePackage and the setter is setIsServicePackage, Jackson
     * names the JSON property isServicePackage, not servicePackage.
     */
    @JsonView(View.class)
    protected Boolean isServicePackage;

    /**
     * These audit fields are in View, so they appear in view-based responses, unlike their
     * counterparts in AccountDto.
     */
    @JsonView(View.class)
    protected String createrId;

    @JsonView(View.class)
    protected String createrName;

    /**
     * JSON uses this pattern in GMT+8, while request binding applies the same pattern in the
     * server's default zone.
     */
    @JsonView(View.class)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    protected Date createTime;

    @JsonView(View.class)
    protected String updaterId;

    @JsonView(View.class)
    protected String updaterName;

    @JsonView(View.class)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    protected Date updateTime;


    public ResourceDto() {
        super();
    }


    /**
     * Compares ids only when both are set; otherwise it compares appId and resourceCode, even when
     * one side has an id. For example, id 5, app 1, code A against no id, app 1, code A is equal,
     * because the fallback runs.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof also admits subclasses and rejects null.
        if (!(other instanceof ResourceDto)) {
            return false;
        }
        ResourceDto that = (ResourceDto) other;
        // Both ids must be present for the id comparison; a single null id sends the pair to the
        // appId and resourceCode comparison below.
        if(this.resourceId != null && that.resourceId != null){
            return this.resourceId.equals(that.resourceId);
        }
        // Expects appId and resourceCode to be set on this object; null values on the other side
        // just give false.
        return this.appId.equals(that.appId) && this.resourceCode.equals(that.resourceCode);

    }

    /**
     * Uses resourceId when it is present and otherwise hashes appId and resourceCode together;
     * Objects.hash accepts null parts, so a resource lacking all three still hashes.
     */
    @Override
    public int hashCode() {
        // Changing resourceId, or appId or resourceCode when resourceId is null, while the object
        // sits in a hash set moves it to another bucket.
        if(this.resourceId != null) {
            return Objects.hashCode(this.resourceId);
        }
        return Objects.hash(this.appId, this.resourceCode);
    }

    /* setters */
    public void setResourceId(final Long resourceId) {
        this.resourceId = resourceId;
    }

    public void setAppId(final Long appId) {
        this.appId = appId;
    }

    public void setAppName(final String appName) {
        this.appName = appName;
    }

    public void setResourceCode(final String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public void setResourceName(final String resourceName) {
        this.resourceName = resourceName;
    }

    public void setResourcePlatform(final Integer resourcePlatform) {
        this.resourcePlatform = resourcePlatform;
    }

    public void setResourceType(final Integer resourceType) {
        this.resourceType = resourceType;
    }

    public void setParentId(final Long parentId) {
        this.parentId = parentId;
    }

    public void setParentName(final String parentName) {
        this.parentName = parentName;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setIsServicePackage(final Boolean isServicePackage) {
        this.isServicePackage = isServicePackage;
    }

    /**
     * This and the other overridden audit accessors implement IOperator, so code typed against
     * that interface can set the creator, the updater and the times.
     */
    @Override
    public void setCreaterId(final String createrId) {
        this.createrId = createrId;
    }

    @Override
    public void setCreaterName(final String createrName) {
        this.createrName = createrName;
    }

    @Override
    public void setCreateTime(final Date createTime) {
        this.createTime = createTime;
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





    /* getters */
    public Long getResourceId() {
        return resourceId;
    }

    public Long getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getResourceCode() {
        return resourceCode;
    }

    public String getResourceName() {
        return resourceName;
    }

    public Integer getResourcePlatform() {
        return resourcePlatform;
    }

    public Integer getResourceType() {
        return resourceType;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public Integer getStatus() {
        return status;
    }

    public Boolean getIsServicePackage() {
        return isServicePackage;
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
    public Date getCreateTime() {
        return createTime;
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

}
