/*
 * Holds one row of the t_access_record table describing a single API call through the gateway: the
 * client and server projects, API and action involved, outcome codes, timing, payload sizes and
 * bodies, and trace data.
 */
package com.calnelor.apollo.janus.standalone.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

@TableName("t_access_record")
@Data
public class OwnAccessRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id; // 唯一记录ID

    private String clientProjectId; // 客户端工程Id

    private String serverProjectId; // 服务端工程Id

    private String apiId; // ApiID

    private String action; // ACTION名称(接口名称)

    /**
     * succFlag is a String, so its outcome codes are compared as text such as "1", not as numbers.
     */
    private String succFlag; // 处理结果(可能较复杂的、或者拓展的) :
    // 1:成功;2:客户端访问频率限制; 3.服务端访问频率限制;4:服务端异常(包括接口错误、无法和目标通信等),

    private String sourceIp; // 来源IP

    private Integer repCode; // 结果:成功且客户端token合法并解析成功则为0,否则对应表'httpcode与错误代码列表' 的错误码

    private String ossKey; // oss记录

    private String traceId; // 日志链ID

    private String createdTime; // 创建时间

    private String requestTime; // 请求到达时间

    private String serialNo; // 请求流水号(请求的流水号)

    private Long costTime; // 耗时

    private Long reqDataLen; // 请求长度

    private Long repDataLen; // 应答长度

    private String reqData;

    private String repData;

    private String protocol;

    private String requestMethod;
}
