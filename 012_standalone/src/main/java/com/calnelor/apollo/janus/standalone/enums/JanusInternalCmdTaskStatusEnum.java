/*
 * Lists the four states an internal command task can have.
 */
package com.calnelor.apollo.janus.standalone.enums;

/**
* 单机版集成平台内部命令任务状态枚举
**/

public enum JanusInternalCmdTaskStatusEnum {

    NEW,
    WORKING,
    FINISHED ,
    FAILED;

}
