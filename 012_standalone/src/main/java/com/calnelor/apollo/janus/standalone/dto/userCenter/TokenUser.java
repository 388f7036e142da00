/*
 * Carries a user's identity, current tenant, reachable tenants, roles and resource codes as a
 * Jackson bean whose role type R is any TokenRole subtype. Unknown JSON properties are skipped on
 * read, and null properties are left out on write. Each field is tagged with View, TokenView or
 * both, so the same object can yield a client-facing shape or a token-facing shape. loginId and
 * tenantIds appear only under TokenView, and resourceCodes appears under View and
 * TokenView.MockView. The raw token string travels alongside but is excluded from Jackson binding.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.view.TokenView;
import com.calnelor.apollo.janus.standalone.dto.userCenter.view.View;

import java.util.Set;

/**
 * @Description: 解析token后得到的用户信息
 *<p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TokenUser<R extends TokenRole> implements ITokenUser<R> {

  @JsonView({View.class, TokenView.class})
  protected Long id;           // 用户id
  @JsonView({TokenView.class})
  protected String loginId;        // 登录id (租户id的连接)
  @JsonView({View.class, TokenView.class})
  protected Long tenantId;         // 当前租户id
  @JsonView({View.class, TokenView.class})
  protected String tenantCode;     // 当前租户code
  @JsonView({View.class, TokenView.class})
  protected String tenantName;     // 当前租户名称
  @JsonView({View.class, TokenView.class})
  protected Long accountId;    // 账户id
  @JsonView({View.class, TokenView.class})
  protected String username;           // 用户名(userCode)
  @JsonView({View.class, TokenView.class})
  protected String mobile;             // 手机号
  @JsonView({View.class, TokenView.class})
  protected String email;              // 邮箱
  @JsonView({View.class, TokenView.class})
  protected String userName;           // 账户名 (userName)
  @JsonView({View.class, TokenView.class})
  protected String userCode;
  @JsonView({TokenView.class})
  protected Set<Long> tenantIds;       // 当前帐号所有租户id(包含直属租户和间接租户)
  /**
   * The active view also applies inside each role, so under View a RoleDto element shows only its
   * own View fields.
   */
  @JsonView({View.class, TokenView.class})
  protected Set<R> roles;
  @JsonView({View.class, TokenView.MockView.class})
  protected Set<String> resourceCodes; // 资源码集合(api-resourceCode 或 menu)
  @JsonView({View.class, TokenView.class})
  protected String modules;            // 允许的模块
  @JsonView({View.class, TokenView.class})
  protected String loginName;          // 系统登录用户名
  @JsonView({View.class, TokenView.class})
  protected String clientId;           // 登录的客户端id
  /**
   * Ignored by Jackson on both read and write; it is filled only through setToken and read through
   * token().
   */
  @JsonIgnore
  protected String token;

  @Override
  public Set<Long> getTenantIds() {
    return tenantIds;
  }

  /**
   * ToStringSerializer writes the id as a JSON string, so 123 becomes "123". Values above 2^53
   * then keep every digit in readers that parse numbers as doubles. tenantId and accountId are
   * written the same way.
   */
  @Override
  @JsonSerialize(using = ToStringSerializer.class)
  public Long getId() {
    return id;
  }

  @Override
  public String getLoginId() {
    return loginId;
  }

  @Override
  @JsonSerialize(using = ToStringSerializer.class)
  public Long getTenantId() {
    return tenantId;
  }

  @Override
  public String getTenantCode() {
    return tenantCode;
  }

  @Override
  public String getTenantName() {
    return tenantName;
  }

  @Override
  @JsonSerialize(using = ToStringSerializer.class)
  public Long getAccountId() {
    return accountId;
  }

  @Override
  public String getUsername() {
    return username;
  }

  @Override
  public String getMobile() {
    return mobile;
  }

  @Override
  public String getEmail() {
    return email;
  }

  @Override
  public String getUserName() {
    return userName;
  }

  @Override
  public String getUserCode() {
    return userCode;
  }

  @Override
  public Set<R> getRoles() {
    return roles;
  }

  @Override
  public Set<String> getResourceCodes() {
    return resourceCodes;
  }

  @Override
  public String getModules() {
    return modules;
  }

  /**
   * username and userName are distinct fields. Jackson derives the separate properties "username"
   * and "userName" from these setters and their getters, so input must use the matching case to
   * fill each one.
   */
  public void setUsername(String username) {
    this.username = username;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * Returns the raw token set through setToken; it is the only reader of that field and is kept
   * out of JSON like the field itself.
   */
  @Override
  @JsonIgnore
  public String token() {
    return token;
  }

  @Override
  public String getLoginName() {
    return loginName;
  }

  @Override
  public String getClientId() {
    return clientId;
  }

  public void setId(final Long id) {
    this.id = id;
  }

  public void setLoginId(final String loginId) {
    this.loginId = loginId;
  }

  public void setTenantId(final Long tenantId) {
    this.tenantId = tenantId;
  }

  public void setTenantCode(final String tenantCode) {
    this.tenantCode = tenantCode;
  }

  public void setTenantName(final String tenantName) {
    this.tenantName = tenantName;
  }

  public void setAccountId(final Long accountId) {
    this.accountId = accountId;
  }

  public void setMobile(final String mobile) {
    this.mobile = mobile;
  }

  public void setEmail(final String email) {
    this.email = email;
  }

  public void setUserCode(final String userCode) {
    this.userCode = userCode;
  }

  /**
   * Like the other collection setters, this stores the given set reference without copying it.
   */
  public void setTenantIds(final Set<Long> tenantIds) {
    this.tenantIds = tenantIds;
  }

  public void setRoles(final Set<R> roles) {
    this.roles = roles;
  }

  public void setResourceCodes(final Set<String> resourceCodes) {
    this.resourceCodes = resourceCodes;
  }

  public void setModules(final String modules) {
    this.modules = modules;
  }

  public void setLoginName(final String loginName) {
    this.loginName = loginName;
  }

  public void setClientId(final String clientId) {
    this.clientId = clientId;
  }

  /**
   * The only way the token enters this object, since JSON input cannot set it.
   */
  public void setToken(final String token) {
    this.token = token;
  }
}
