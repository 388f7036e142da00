package com.calnelor.apollo.janus.standalone.dto.userCenter.domain;

/**
 * 描述: 操作人
 *
 **/
public interface IOperator extends ICreater, IUpdater {
}
