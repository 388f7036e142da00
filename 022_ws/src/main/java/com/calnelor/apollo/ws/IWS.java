package com.calnelor.apollo.ws;

import com.calnelor.apollo.ws.bean.WsdlInfo;

/**
 * Implementations turn a service address into WSDL details and invoke an operation by name with a
 * parameter string.
 */
public interface IWS {

    /**
     * 获取wsdl信息
     * @param url，wsdl地址
     * @return WsdlInfo
     * @throws Exception
     */
    public WsdlInfo getWsdlInfo(String url) throws Exception;

    /**
     * 调用ws中的方法
     * @param webserviceUrl，ws地址
     * @param methodName，方法名称
     * @param paramStr，入参字符串
     * @return 执行结果的字符串
     */
    public String executeMethod(String webserviceUrl, String methodName, String paramStr);
}
