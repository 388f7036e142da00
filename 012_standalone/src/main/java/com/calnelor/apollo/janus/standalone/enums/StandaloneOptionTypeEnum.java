/*
 * Defines the operation types of the standalone dashboard. Each type has a number, a code and a
 * description, and getEnumByCode maps a code string back to its constant.
 */
package com.calnelor.apollo.janus.standalone.enums;

/**
* 属地集成平台操作类型枚举类
**/

public enum StandaloneOptionTypeEnum {

    apis(1,"apis","根据子项目id查询api信息以及实时数据统计"),
    dataList(2,"dataList"," 查询请求履历和消息记录分页数据"),
    summary(3,"summary","属地集成平台成功率最少的6个服务"),

    childs(4,"childs","单个消息的消息轨迹查询"),
    childApiTest(5,"childApiTest","属地子项目api服务测试"),
    childAPiAuthTest(6,"childAPiAuthTest","属地子项目api授权测试"),
    childTcpTest(7,"childTcpTest","属地子项目Tcp消息测试"),
    childTcpAuthTest(8,"childTcpAuthTest","属地子项目Tcp消息授权测试");


    private Integer number;
    private String code;
    private String memo;

    private StandaloneOptionTypeEnum(Integer number, String code, String memo){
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
     * The setter changes the shared constant for every caller, and later getEnumByCode lookups
     * match the new code.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Performs a linear, case-sensitive scan over values(). A null or unknown code returns null
     * rather than a default, so callers must handle null; e.g. "Apis" yields null.
     */
    public static StandaloneOptionTypeEnum getEnumByCode(String code) {
        for (StandaloneOptionTypeEnum temp : values()) {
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
