/*
 * Defines the internal commands the standalone platform understands. Each command carries a
 * number, a code string and a Chinese description. getEnumByCode turns an incoming code string
 * back into its constant.
 */
package com.calnelor.apollo.janus.standalone.enums;

/**
* 单机版集成平台内部命令枚举类
**/

public enum JanusInternalCmdEnum {

    listMessagePage(1,"listMessagePage","消息列表查询（分页）"),
    listMessageTracePage(2,"listMessageTracePage","消息轨迹列表查询（分页）"),
    getMessageDetails(3,"getMessageDetails","单个消息内容和属性详情查询"),
    getMessageTraces(4,"getMessageTraces","单个消息的消息轨迹查询"),

    listRequestRecordPage(5,"listRequestRecordPage","请求履历列表查询（分页）"),
    getRequestRecordDetails(6,"getRequestRecordDetails","单个请求履历的详细查询"),

    addMessageReplayTask(7,"addMessageReplayTask","发起消息回放请求"),
    getMessageReplayTaskResult(8,"getMessageReplayTaskResult","获取消息回放任务结果"),
    listMessageReplayTaskPage(9,"listMessageReplayTaskPage","消息回放任务列表查询（分页）"),
    getMessageReplayTaskDetails(10,"getMessageReplayTaskDetails","单个消息回放任务的回放详情"),

    addRequestReplayTask(11,"addRequestReplayTask","发起请求履历回放请求"),
    getRequestReplayTaskResult(12,"getRequestReplayTaskResult","获取请求履历回放结果"),
    listRequestReplayTaskPage(13,"listRequestReplayTaskPage","请求履历回放任务列表查询（分页）"),
    getRequestReplayTaskDetails(14,"getRequestReplayTaskDetails","单个请求履历回放任务的回放详情"),

    getStandaloneStatics(14,"getStandaloneStatics","获取属地集成平台看板相关统计数据");

    private Integer number;
    private String code;
    private String memo;

    private JanusInternalCmdEnum(Integer number, String code, String memo){
        this.number = number;
        this.code = code;
        this.memo = memo;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getCode() {
        return code;
    }

    /**
     * Enum constants are single shared instances, so a setter changes the value for every caller
     * in the JVM; changing a code also changes what getEnumByCode will match.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument exactly, case included. A null or unknown code matches nothing and yields null, so
     * callers must check the result; e.g. "ListMessagePage" returns null.
     */
    public static JanusInternalCmdEnum getEnumByCode(String code) {
        for (JanusInternalCmdEnum temp : values()) {
            if(temp.getCode().equals(code)){
                return temp;
            }
        }
        return null;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
