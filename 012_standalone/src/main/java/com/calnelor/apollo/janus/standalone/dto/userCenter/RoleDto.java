/*
 * Describes a role on top of the fields inherited from TokenRole, adding a description, a source
 * role, expiry, audit data, tags, tenant and resource-set scope, attached resources and a user
 * count. Jackson views split the output: View carries the summary fields and the derived valid
 * flag, RoleView.RoleInfo adds tags, resource sets and resources, and SysRole adds the id sets.
 * Equality and hashing use only the inherited id, and isValid combines status with expiry through
 * DateUtils.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonView;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.IOperator;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.Tag;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.view.RoleView;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.view.SysRole;
import com.calnelor.apollo.janus.standalone.dto.userCenter.view.View;
import com.calnelor.apollo.janus.standalone.utils.userCenter.DateUtils;

import java.util.Date;
import java.util.Objects;
import java.util.Set;

import org.springframework.format.annotation.DateTimeFormat;

public class RoleDto extends TokenRole implements IOperator {

  @JsonView({View.class})
  protected String roleDesc;
  protected String createrId;
  @JsonView({View.class})
  protected String createrName;
  @JsonView({View.class})
  protected Long fromRoleId;
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
  protected Date expiredDate;
  @JsonView({View.class})
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
  protected Date createTime;
  protected String updaterId;
  protected String updaterName;
  @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
  @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
  protected Date updateTime;
  @JsonView({View.class})
  protected Integer status;
  @JsonView({RoleView.RoleInfo.class})
  protected Set<Tag> tags;

  @JsonView({SysRole.class})
  protected Set<Long> tenantIds;
  @JsonView({SysRole.class})
  protected Set<Long> resourcesetIds;
  @JsonView({RoleView.RoleInfo.class})
  protected Set<ResourcesetDto> resourcesets;
  @JsonView({RoleView.RoleInfo.class})
  protected Set<ResourceDto> resources;
  /**
   * Starts at 0 rather than null, so a role whose count was never set still writes a number.
   */
  @JsonView({View.class})
  protected Long userCnt = 0L;

  /**
   * Jackson exposes this as a boolean property named valid under View. It is true only when status
   * is non-null and non-zero, and either no expiry is set or DateUtils.afterNow accepts
   * expiredDate. For example, status 1 with a null expiredDate gives true, while status 0 gives
   * false whatever the date.
   */
  @JsonView({View.class})
  public boolean isValid() {
    return status != null && status != 0 && (expiredDate == null || DateUtils
        .afterNow(expiredDate, true));
  }

  /**
   * Returns true only when both objects are exactly RoleDto and share a non-null, non-zero id. A
   * role with id null or 0 equals no other instance, only itself through the identity check.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RoleDto that = (RoleDto) o;
    return id != null && id != 0 && id.equals(that.id);
  }

  /**
   * Hashes the inherited id, which keeps it consistent with equals, since equal objects always
   * share that id.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id);
  }

  /**
   * Prints id, tenantId, code and name from TokenRole plus tags. Tags render through the Set's own
   * toString and show null when unset.
   */
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("Role{");
    sb.append("id=").append(id);
    sb.append(", tenantId=").append(tenantId);
    sb.append(", code='").append(code).append('\'');
    sb.append(", name='").append(name).append('\'');
    sb.append(", tags=").append(tags);
    sb.append('}');
    return sb.toString();
  }

  public void setRoleDesc(final String roleDesc) {
    this.roleDesc = roleDesc;
  }

  @Override
  public void setCreaterId(final String createrId) {
    this.createrId = createrId;
  }

  @Override
  public void setCreaterName(final String createrName) {
    this.createrName = createrName;
  }

  public void setFromRoleId(final Long fromRoleId) {
    this.fromRoleId = fromRoleId;
  }

  public void setExpiredDate(final Date expiredDate) {
    this.expiredDate = expiredDate;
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

  public void setStatus(final Integer status) {
    this.status = status;
  }

  /**
   * Each collection setter stores the caller's set reference as given, so later changes to that
   * set show through the getters.
   */
  public void setTags(final Set<Tag> tags) {
    this.tags = tags;
  }

  public void setTenantIds(final Set<Long> tenantIds) {
    this.tenantIds = tenantIds;
  }

  public void setResourcesetIds(final Set<Long> resourcesetIds) {
    this.resourcesetIds = resourcesetIds;
  }

  public void setResourcesets(final Set<ResourcesetDto> resourcesets) {
    this.resourcesets = resourcesets;
  }

  public void setResources(final Set<ResourceDto> resources) {
    this.resources = resources;
  }

  public void setUserCnt(final Long userCnt) {
    this.userCnt = userCnt;
  }

  public String getRoleDesc() {
    return roleDesc;
  }

  @Override
  public String getCreaterId() {
    return createrId;
  }

  @Override
  public String getCreaterName() {
    return createrName;
  }

  public Long getFromRoleId() {
    return fromRoleId;
  }

  public Date getExpiredDate() {
    return expiredDate;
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

  public Integer getStatus() {
    return status;
  }

  public Set<Tag> getTags() {
    return tags;
  }

  public Set<Long> getTenantIds() {
    return tenantIds;
  }

  public Set<Long> getResourcesetIds() {
    return resourcesetIds;
  }

  public Set<ResourcesetDto> getResourcesets() {
    return resourcesets;
  }

  public Set<ResourceDto> getResources() {
    return resources;
  }

  public Long getUserCnt() {
    return userCnt;
  }
}
