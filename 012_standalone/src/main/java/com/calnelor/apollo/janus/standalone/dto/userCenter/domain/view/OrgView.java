/*
 * Organization view markers for Jackson field selection: OrgView is a subtype of View, and OrgInfo
 * is a subtype of View.Info.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter.domain.view;

import com.calnelor.apollo.janus.standalone.dto.userCenter.view.View;

public interface OrgView extends View {

    interface OrgInfo extends View.Info {

    }
}
