/*
 * Declares the user properties read from a token, with the role type bounded by IRole. Most
 * getters are marked for both View and TokenView. loginId is marked only for TokenView, resource
 * codes are marked for View and TokenView.MockView, and the raw token string is ignored by
 * Jackson.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.view.TokenView;
import com.calnelor.apollo.janus.standalone.dto.userCenter.view.View;

import java.io.Serializable;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * token用户接口
 * <pre>
 *     base interface for user which is parsed from token.
 * </pre>
 * @param <R>  role type parameter
 *
 */
public interface ITokenUser<R extends IRole> extends Serializable {

    @JsonView({View.class, TokenView.class})
    Long getId();

    /** 当前租户ID */
    @JsonView({View.class, TokenView.class})
    Long getTenantId();

    @JsonView({View.class, TokenView.class})
    Long getAccountId();

    @JsonView({View.class, TokenView.class})
    String getUserCode();

    @JsonView({View.class, TokenView.class})
    Set<Long> getTenantIds();

    @JsonView({View.class, TokenView.class})
    String getTenantCode();

    @JsonView({View.class, TokenView.class})
    String getTenantName();

    /** 用户名称 */
    @JsonView({View.class, TokenView.class})
    String getUsername();

    /** 联系电话 */
    @JsonView({View.class, TokenView.class})
    String getMobile();

    /** 邮箱 */
    @JsonView({View.class, TokenView.class})
    String getEmail();

    /** 用户名称 */
    @JsonView({View.class, TokenView.class})
    String getUserName();

    /** token 串，不参与序列化 */
    @JsonIgnore
    String token();

    /**
     * The getters of each role, such as those declared in IRole, decide which of its fields appear
     * under a given view.
     */
    @JsonView({View.class, TokenView.class})
    Set<R> getRoles();

    /** 当且仅当该属性以 mock_ 开头时，用户会被解析为 mock user **/
    @JsonView(TokenView.class)
    String getLoginId();

    /** 用户所拥有菜单 */
    @JsonView({View.class, TokenView.class})
    String getModules();

    /** 资源CODE */
    @JsonView({View.class, TokenView.MockView.class})
    Set<String> getResourceCodes();

    /** 登录名 */
    @JsonView({View.class, TokenView.class})
    String getLoginName();

    /**
     * True only when loginId is non-blank and its trimmed form starts with mock_, compared
     * case-sensitively: "  mock_a" gives true, "Mock_a" gives false, and null or blank gives
     * false.
     */
    default boolean isMock(){
        return StringUtils.isNotBlank(getLoginId()) && getLoginId().trim().startsWith("mock_");
    }

    @JsonView({View.class, TokenView.class})
    String getClientId();
}
