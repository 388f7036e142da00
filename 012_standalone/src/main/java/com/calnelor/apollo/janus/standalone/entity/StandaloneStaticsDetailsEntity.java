/*
 * Tracks success, failure and total counts for one indicator. Further counts can be added with
 * addNum or folded in from another record with merge. The real provider is resolved through the
 * static maps in ProjectConfigCache. compareTo sorts records by percentage, lowest first, then by
 * indicatorName. Neither counter method touches percentage or status, so those keep whatever value
 * was last set.
 */
package com.calnelor.apollo.janus.standalone.entity;

import com.calnelor.apollo.janus.standalone.cache.ProjectConfigCache;
import com.calnelor.apollo.janus.standalone.dto.ProjectDto;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class StandaloneStaticsDetailsEntity implements Comparable<StandaloneStaticsDetailsEntity>{

  /**
   * Also the key that buildRealServer looks up in ProjectConfigCache.auth_parent_cache.
   */
  private String id;
  // 发布项目id
  private String projectId;
  private String action;
  // 服务提供者项目id
  private String serverProjectId;
  // 服务提供者项目名称
  private String serverProjectName;
  // 实际服务提供者项目id
  private String realServerProjectId;

  private String realApiId;

  // 实际服务提供者项目名称
  private String realServerProjectName;
  private String indicatorName;
  private String indicatorType;
  private String businessType;
  // 成功数
  private Integer successAmount;
  // 总量
  private Integer totalAmount;
  // 失败数
  private Integer failAmount;
  // 百分比
  private Integer percentage;
  private String status;

  private String indicatorPath;

  /**
   * Adds the given counts to the running totals; totals of 10/8/2 plus 5/4/1 become 15/12/3. All
   * three counters must already be set on this record and passed in, because they are unboxed for
   * the sums.
   */
  public void addNum(Integer totalAmount, Integer successAmount, Integer failAmount){
    StandaloneStaticsDetailsEntity entity = this;
    entity.setTotalAmount(entity.getTotalAmount() + totalAmount);
    entity.setSuccessAmount(entity.getSuccessAmount() + successAmount);
    entity.setFailAmount(entity.getFailAmount() + failAmount);
  }

  /**
   * Performs the same sums as addNum using the other record's counters; only these three fields of
   * this record change, and the other record is only read.
   */
  public void merge(StandaloneStaticsDetailsEntity detailsEntity){
    StandaloneStaticsDetailsEntity entity = this;
    entity.setTotalAmount(entity.getTotalAmount() + detailsEntity.getTotalAmount());
    entity.setSuccessAmount(entity.getSuccessAmount() + detailsEntity.getSuccessAmount());
    entity.setFailAmount(entity.getFailAmount() + detailsEntity.getFailAmount());
  }

  public String getBusinessType() {
    return businessType;
  }

  public void setBusinessType(String businessType) {
    this.businessType = businessType;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getServerProjectId() {
    return serverProjectId;
  }

  public void setServerProjectId(String serverProjectId) {
    this.serverProjectId = serverProjectId;
  }

  public Integer getFailAmount() {
    return failAmount;
  }

  public void setFailAmount(Integer failAmount) {
    this.failAmount = failAmount;
  }

  public String getIndicatorName() {
    return indicatorName;
  }

  public void setIndicatorName(String indicatorName) {
    this.indicatorName = indicatorName;
  }

  public String getIndicatorType() {
    return indicatorType;
  }

  public void setIndicatorType(String indicatorType) {
    this.indicatorType = indicatorType;
  }

  public Integer getSuccessAmount() {
    return successAmount;
  }

  public void setSuccessAmount(Integer successAmount) {
    this.successAmount = successAmount;
  }

  public Integer getTotalAmount() {
    return totalAmount;
  }

  public void setTotalAmount(Integer totalAmount) {
    this.totalAmount = totalAmount;
  }

  public Integer getPercentage() {
    return percentage;
  }

  public void setPercentage(Integer percentage) {
    this.percentage = percentage;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getIndicatorPath() {
    return indicatorPath;
  }

  public void setIndicatorPath(String indicatorPath) {
    this.indicatorPath = indicatorPath;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getProjectId() {
    return projectId;
  }

  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  public String getServerProjectName() {
    return serverProjectName;
  }

  public void setServerProjectName(String serverProjectName) {
    this.serverProjectName = serverProjectName;
  }

  public String getRealServerProjectId() {
    return realServerProjectId;
  }

  public void setRealServerProjectId(String realServerProjectId) {
    this.realServerProjectId = realServerProjectId;
  }

  public String getRealServerProjectName() {
    return realServerProjectName;
  }

  public void setRealServerProjectName(String realServerProjectName) {
    this.realServerProjectName = realServerProjectName;
  }


  /**
   * Fills in the server name and the real-server fields from the caches and reports whether that
   * succeeded. It returns false when serverProjectId is blank, is absent from projectCache, or
   * equals the base projectId with no auth entry for this record's id. In that last case
   * serverProjectName has already been overwritten.
   */
  public boolean buildRealServer() {
    if (StringUtils.isBlank(serverProjectId)) {
      return false;
    }
    Map<String, ProjectDto> projectCache = ProjectConfigCache.projectCache;
    ProjectDto pubProjectDto = projectCache.get(serverProjectId);
    if (pubProjectDto ==null ) {
      return false;
    }
    serverProjectName = pubProjectDto.getName();
    String baseProjectId = ProjectConfigCache.projectId;
    // When the server is the base project, the real provider id comes from the auth entry's
    // providerNo and the real name is set to "". For any other server, both real fields are
    // cleared to "".
    if (serverProjectId.equals(baseProjectId)) {
      Map<String, ProjectAuthApiInfo> auth_parent_cache = ProjectConfigCache.auth_parent_cache;
      ProjectAuthApiInfo authApiInfo = auth_parent_cache.get(id);
      if (authApiInfo == null) {
        return false;
      }
      realServerProjectId = authApiInfo.getProviderNo();
      realServerProjectName = "";
    }else {
      realServerProjectId = "";
      realServerProjectName = "";
    }
    return true;
  }

  public String getRealApiId() {
    return realApiId;
  }

  public void setRealApiId(String realApiId) {
    this.realApiId = realApiId;
  }

  /**
   * Sorts by ascending percentage; comparing 30 with 75 gives -45, so 30 sorts first. Equal
   * percentages, including two nulls, fall back to the natural order of indicatorName. Otherwise
   * both percentages must be set, and indicatorName must be set on this record.
   */
  @Override
  public int compareTo(StandaloneStaticsDetailsEntity o) {
    if(!Objects.equals(this.percentage, o.percentage)){
      return this.percentage-o.percentage;
    }
    return this.indicatorName.compareTo(o.indicatorName);
  }
}
