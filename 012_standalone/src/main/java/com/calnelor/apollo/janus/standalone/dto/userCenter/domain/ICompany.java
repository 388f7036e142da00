/*
 * Read-only view of a company's id, tax number, name and code, implemented by Org.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter.domain;

public interface ICompany {

  Long getCompanyId();

  String getTaxNum();

  String getCompanyName();

  String getCompanyCode();
}
