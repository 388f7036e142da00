/*
 * User view markers: UserInfo is a View.Info subtype, so it includes fields tagged View.Info.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter.domain.view;

import com.calnelor.apollo.janus.standalone.dto.userCenter.view.View;

public interface UserView extends View{

    interface UserInfo extends View.Info{}
}
