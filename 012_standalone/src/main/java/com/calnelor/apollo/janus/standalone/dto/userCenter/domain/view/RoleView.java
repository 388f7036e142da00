/*
 * Role view markers: RoleInfo is a subtype of both View.List and View.Page, so it includes fields
 * tagged with either.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter.domain.view;

import com.calnelor.apollo.janus.standalone.dto.userCenter.view.View;

public interface RoleView extends View {

    interface RoleInfo extends View.List, View.Page {}

}
