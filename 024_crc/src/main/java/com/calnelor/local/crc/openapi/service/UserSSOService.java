/*
 * Single-method contract that resolves a sign-on address from a UserSSORequest and answers with an
 * XResult.
 */
package com.calnelor.local.crc.openapi.service;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.UserSSORequest;

public interface UserSSOService {

    XResult getSsoUrl(UserSSORequest request);
}
