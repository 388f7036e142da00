/*
 * A view marker hierarchy separate from View, with MockView as a subtype of TokenView.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter.domain.view;

public interface TokenView {

    interface MockView extends TokenView{}
}
