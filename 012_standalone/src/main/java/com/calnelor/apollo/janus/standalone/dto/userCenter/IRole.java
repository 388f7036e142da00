/*
 * Declares the read-only role properties (id, type, tenant id, code and name) and marks every
 * getter for both View and TokenView, so a role serializes the same way under either view.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter;

import com.fasterxml.jackson.annotation.JsonView;
import com.calnelor.apollo.janus.standalone.dto.userCenter.domain.view.TokenView;
import com.calnelor.apollo.janus.standalone.dto.userCenter.view.View;

public interface IRole {

    /** 角色ID */
    @JsonView({View.class, TokenView.class})
    Long getId();

    /** 角色类型 */
    @JsonView({View.class, TokenView.class})
    Integer getType();

    @JsonView({View.class, TokenView.class})
    Long getTenantId();

    /** 角色标记 */
    @JsonView({View.class, TokenView.class})
    String getCode();

    /** 角色别名 */
    @JsonView({View.class, TokenView.class})
    String getName();
}
