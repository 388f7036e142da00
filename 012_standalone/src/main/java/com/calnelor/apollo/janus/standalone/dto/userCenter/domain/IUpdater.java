/*
 * Serializable contract for reading and writing who last updated a record and when: updater id,
 * name and update time.
 */
package com.calnelor.apollo.janus.standalone.dto.userCenter.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 描述: 更新人
 *
 **/
public interface IUpdater extends Serializable {

  String getUpdaterId();

  void setUpdaterId(String updatedBy);

  String getUpdaterName();

  void setUpdaterName(String updaterName);

  Date getUpdateTime();

  void setUpdateTime(Date updatedTime);
}
