/*
 * Exposes a logged-in user's organisations, companies and roles as views built from the sets an
 * implementation supplies through getParentOrgs, getCurrentOrgs, getCompanies, getModules and
 * getRoles. The company views keep only orgs of type OrgType.COMPANY. getFilteringOrgCodes turns
 * the comma-separated modules string into codes, and getFilteredOrgs and getOrgsByParentIds use
 * them to narrow the current orgs by parentIds prefix. The role helpers test or group roles by id
 * and type, and the default setters ignore their argument, so derived values come from the
 * getters.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.calnelor.apollo.janus.standalone.dto.userCenter.IRole;
import com.calnelor.apollo.janus.standalone.dto.userCenter.ITokenUser;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.view.UserView;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 描述: 拥有机构组织结构权限的授权用户
 *
 **/
public interface IAuthorizedUser<O extends IOrg & ICompany, R extends IRole>
    extends ITokenUser<R> {

  Set<O> getCompanies();

  /**
   * 已登录用户直接绑定的机构集合，主要指包含了本人及下属法人、部门（的组织机构编码）；
   */
  Set<O> getParentOrgs();

  /**
   * 已登录用户直接绑定的父法人集合
   */
  @JsonView(UserView.UserInfo.class)
  default Set<O> getParentCompanies() {
    // Returns null, not an empty set, when there are no parent orgs, so callers must handle null.
    Set<O> parentOrgs = getParentOrgs();
    if (parentOrgs == null || parentOrgs.isEmpty()) {
      return null;
    }

    return parentOrgs.stream()
        .filter(org -> OrgType.COMPANY.equals(org.getOrgType()))
        .collect(Collectors.toSet());
  }

  default void setParentCompanies(Set<O> parentCompanies) {
    //no cause
  }

  /**
   * 当前已拥有的的机构，
   */
  @JsonView(UserView.UserInfo.class)
  @Deprecated
  default Set<O> getOrgs() {
    return getCurrentOrgs();
  }

  default void setOrgs(Set<O> orgs) {
  }

  /**
   * 当前已拥有的的机构，主要指包含了本人及下属法人、部门（的组织机构编码）,受模块绑定影响，可能是父法人绑定的部门也有可能是子法人绑定的部门以及子/父法人；
   */
  @JsonView(UserView.UserInfo.class)
  Set<O> getCurrentOrgs();


  @JsonView(UserView.UserInfo.class)
  default Set<O> getHostCompanies() {
    // Unlike getParentCompanies, this returns an empty set when there are no orgs. An org counts
    // only if it is a COMPANY, has a positive companyId and its thisIsHost flag is true; a null
    // flag or a zero id excludes it.
    Set<O> currentOrgs = getCurrentOrgs();
    if (currentOrgs == null || currentOrgs.isEmpty()) {
      return Collections.emptySet();
    }

    return currentOrgs.stream()
        .filter(org -> OrgType.COMPANY.equals(org.getOrgType())
            && org.getCompanyId() != null && org.getCompanyId() > 0
            && org.getThisIsHost() != null && org.getThisIsHost())
        .collect(Collectors.toSet());
  }

  default void setHostCompanies(Set<O> hostCompanies) {
    //no cause
  }

  @JsonView(UserView.UserInfo.class)
  Set<O> getRelatedCompanies();

  @JsonIgnore
  default Set<String> getFilteringOrgCodes() {
    // StringUtils.split returns null for a null modules string and drops empty tokens without
    // trimming, so "A,,B" gives {A, B} and "A, B" keeps " B" with its space.
    String[] orgCodes = StringUtils.split(getModules(), ",");
    if (ArrayUtils.isEmpty(orgCodes)) {
      return Collections.emptySet();
    }
    return Arrays.stream(orgCodes).collect(Collectors.toSet());
  }

  default void setFilteringOrgCodes(Set<String> filteringOrgCodes) {
    //no cause
  }


  @JsonIgnore
  default Set<O> getFilteredOrgs(Set<O> currentOrgs, Set<String> filteringOrgCodes) {
    if (currentOrgs == null || currentOrgs.isEmpty()) {
      return Collections.emptySet();
    }

    Set<O> filteredOrgs;
    // An empty code set means no filtering and the caller's own set is returned; filteringOrgCodes
    // must not be null here.
    if (filteringOrgCodes.isEmpty()) {
      filteredOrgs = currentOrgs;
    } else {
      //根据组织机构编码的父编码集合匹配组织机构过滤
      filteredOrgs = getOrgsByParentIds(currentOrgs, filteringOrgCodes);
    }

    return filteredOrgs;
  }

  @JsonIgnore
  default Set<O> getOrgsByParentIds(Set<O> currentOrgs, Collection<String> filteringOrgCodes) {
    if (currentOrgs == null || currentOrgs.isEmpty()) {
      return Collections.emptySet();
    }

    if (filteringOrgCodes == null || filteringOrgCodes.isEmpty()) {
      return currentOrgs;
    }

    //根据parentIds前缀匹配
    Set<String> filteringParentIdsSet = currentOrgs.stream()
        .filter(org -> filteringOrgCodes.stream().anyMatch(code -> code.equals(org.getOrgCode())))
        .map(IOrg::getParentIds).collect(Collectors.toSet());
    Set<O> filteredOrgs = currentOrgs.stream().filter(org -> filteringParentIdsSet
        .stream().anyMatch(ids -> StringUtils.startsWith(org.getParentIds(), ids)))
        .collect(Collectors.toSet());

    return filteredOrgs;
  }

  @JsonIgnore
  default Set<String> getTaxNums() {
    // Returns null when there are no companies; null tax numbers are added as they are, and
    // duplicates collapse in the set.
    Set<O> companies = getCompanies();
    if (companies == null || companies.isEmpty()) {
      return null;
    }
    Set<String> taxNums = new HashSet<>();
    for (ICompany company : companies) {
      String taxNum = company.getTaxNum();
      taxNums.add(taxNum);
    }
    return taxNums;
  }

  default void setTaxNums(Set<String> taxNums) {
    //no cause
  }

  @JsonIgnore
  default String getOperaterName() {
    // Takes the first non-blank value from username, then mobile, then email, and returns an empty
    // string if all three are blank.
    if (StringUtils.isNotBlank(getUsername())) {
      return getUsername();
    }
    if (StringUtils.isNotBlank(getMobile())) {
      return getMobile();
    }
    if (StringUtils.isNotBlank(getEmail())) {
      return getEmail();
    }
    return "";
  }

  default void setOperaterName(String operaterName) {
    //no cause
  }

  @JsonView(UserView.UserInfo.class)
  default boolean isAdmin() {
    if ((getRoles() == null) || getRoles().isEmpty()) {
      return false;
    }
    // True when any role has id 1; a null id never matches.
    return getRoles()
        .stream()
        .anyMatch(role -> role.getId() != null && role.getId() == 1);
  }

  @JsonView(UserView.UserInfo.class)
  default boolean isGradingManager() {
    if ((getRoles() == null) || getRoles().isEmpty()) {
      return false;
    }
    // True when any role has type 1; a null type never matches.
    return getRoles()
        .stream()
        .anyMatch(role -> role.getType() != null && role.getType() == 1);
  }

  @JsonView(UserView.UserInfo.class)
  default Map<Integer, Set<R>> getRoleMaps() {
    if ((getRoles() == null) || getRoles().isEmpty()) {
      return Collections.emptyMap();
    }
    // Groups roles by type and skips roles whose type is null, so types 1, 1, 2 give {1: two
    // roles, 2: one role}. The first role of a type starts a new set and later roles are added to
    // it.
    Map<Integer, Set<R>> roleMaps = new HashMap<>(3);
    for (R role : getRoles()) {
      Integer roleType = role.getType();
      if (roleType == null) {
        continue;
      }
      Set<R> roles = roleMaps.get(roleType);
      if (roles == null) {
        roles = Stream.of(role).collect(Collectors.toSet());
      } else {
        roles.add(role);
      }
      roleMaps.put(roleType, roles);
    }
    return roleMaps;
  }

  default void setRoleMaps(Map<Integer, Set<R>> roleMaps) {
    //no cause
  }

}
