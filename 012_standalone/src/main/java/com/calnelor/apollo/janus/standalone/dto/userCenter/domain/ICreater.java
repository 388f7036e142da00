/*
 * Serializable contract for reading and writing who created a record and when, as paired getters
 * and setters for creator id, name and creation time.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter.domain;

import java.io.Serializable;
import java.util.Date;

public interface ICreater extends Serializable {

  String getCreaterId();

  void setCreaterId(String createdBy);

  String getCreaterName();

  void setCreaterName(String createrName);

  Date getCreateTime();

  void setCreateTime(Date createdTime);
}
