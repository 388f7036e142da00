/*
 * Shared constants used across the program: request names the Java client sends to the server,
 * MongoDB collection and field names, header keys for routing rules and custom message parameters,
 * client user-id markers, and TLS cipher names. Interface fields are implicitly public, static and
 * final, so code reads them as Constants.NAME. CIPHERS always refers to the same ArrayList, so
 * every class that reads it sees the same list contents.
 */
package com.calnelor.apollo.utils;

import com.google.common.collect.Lists;
import com.calnelor.apollo.msg.SealedMessage;

import java.util.List;

/**
 * Holds only constants and declares no methods, so implementing it just brings these names into
 * scope.
 */
public interface Constants {

    // Java client向Server请求【重启】客户端程序
    String REQUEST_RESTART = "request_restart";
    // Java client向Server请求【拦截】业务数据
    String REQUEST_WARNING = "request_warning";
    // Java client向Server请求【反馈】业务数据
    String REQUEST_RECEIPT = "request_receipt";
    // Java client向Server请求【下载】客户端更新
    String REQUEST_CLIENT_UPDATE = "clientCoreUpdate";
    // Java client向Server【反馈】客户端完成更新动作
    String REQUEST_CLIENT_UPDATE_FINISHED = "clientCoreUpdateFinished";
    // Java client向Server请求【上传】文件
    String REQUEST_UPLOAD_FILE = "clientUploadFile";
    // Java client向Server请求【激活】文件上传或下载权限
    String REQUEST_KEEP_ALIVED = "keepAlived";


    // MongoDB集合名
    String MONGODB_TABLE_SEALEDMESSAGE = SealedMessage.class.getSimpleName();
    /**
     * The collection name above follows SealedMessage's simple class name and changes if that
     * class is renamed. These collection names are fixed literals, and the stored data is found
     * under these exact strings.
     */
    String MONGODB_TABLE_RECEPIT = "SealedReceipt";
    String MONGODB_TABLE_UPLOAD_FILE = "SealedUploadFile";
    String MONGODB_TABLE_KEEP_ALIVED = "KeepAlived";
    String MONGODB_TABLE_REDIS_OUT = "OutRedisSealedMessage";

    // 流量控制MongoDB表中的最小差值字段名
    String MONGODB_FIELD_MIN_DIFF = "min_diff";
    // get请求时切割userid和url的标记符号
	String SPLIT_USERID_URL = "##";
	// 本配置文件中kafka请求方法名
	String KAFKA_REQUEST_NAME_LIST = "kafkaRequestName";
	// IP黑名单
	String BLACK_IP_LIST = "blackIPList";

    // kafka生产者name后缀
    String KAFKA_PESPONSE_SUFFIX = "Out";
    // 流量控制生产者name后缀
    String TRAFFIC_PESPONSE_SUFFIX = "Traffic";

    // client cpu监控
    String CLIENT_PERFORMANCE_CPU = "client_performance_cpu";
    // client disk监控
    String CLIENT_PERFORMANCE_DISK = "client_performance_disk";
    // client mem监控
    String CLIENT_PERFORMANCE_MEM = "client_performance_mem";

    // 消息头自定义参数-目标地址
    String HEADER_OTHERS_KEY_DESTINATIONS = "others_destinations";
    // 消息头自定义参数-多播标识
    String HEADER_OTHERS_KEY_DISTRIBUTED = "distributed_send";
    // 消息头自定义参数-调用源处理动作
    String HEADER_OTHERS_KEY_ZT = "sourceHandleZT";
    // 消息头自定义参数-客户端地址
    String HEADER_OTHERS_KEY_CLIENT_ADDRESS = "clientAddress";
    // 消息头自定义参数-消息源自定义编号
    String HEADER_OTHERS_KEY_SOURCEMSGID = "sourceMsgID";
    // 消息头自定义参数-内部处理动作
    String HEADER_OTHERS_KEY_INNER_ZT = "innerZt";

    // 消息头自定义参数-异常监控
    String HEADER_OTHERS_KEY_EXCEPTION = "others_exception";

    // 黑名单-单号
    String HEADER_ROUTE_RULE_DES_INVERSE = "des_Inverse";
    // userid
    String HEADER_ROUTE_RULE_DES_USERID = "des_UserID";
    // SellerName
    String HEADER_ROUTE_RULE_SELLERNAME = "ApolloSellerName";
    // groupFlag
    String HEADER_ROUTE_RULE_GROUPFLAG = "groupFlag";
    // ServiceCode
    String HEADER_ROUTE_RULE_DES_SERVICE_CODE = "des_ServiceCode";

    // 目标消息标记
    String HEADER_OTHERS_KEY_IN_REDIS   = "inRedis";

    // 目标客户端 UserId 标识-SYS
    Integer USERID_CLIENT_SYS = 1;
    // 目标客户端 UserId 标识-FTP
    Integer USERID_CLIENT_FTP = 2;

    // key switch_in_redis
    String KEY_SWITCH_IN_REDIS = "switch_in_redis";
    
    // https - ciphers
    List<String> CIPHERS = Lists.newArrayList(
    		"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
    		"ECDHE-RSA-AES128-SHA", 
    		"ECDHE-RSA-AES256-SHA", 
    		"AES128-SHA", 
    		"AES256-SHA", 
    		"DES-CBC3-SHA");
    
    String FLAG_EIGHT_HUNDRED_MILE_EXPRESS = "flag_eight_hundred_mile_express";
    
    // BroadCast Any
    String BROAD_CAST_ANY = "broadcastany";
    
    String APP_KEY = "appKey";
    
    String CLIENT_LOG_UPLOAD = "clientLogUpload";
}
