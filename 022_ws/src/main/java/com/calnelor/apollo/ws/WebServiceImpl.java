/*
 * Turns a web-service address into a WSDL URL wrapped in a WsdlInfo, and forwards method calls to
 * a SoapUtil kept per thread. Failed calls are logged and rethrown unchecked. Only getWsdlInfo
 * normalizes the URL; executeMethod passes it through unchanged.
 */
package com.calnelor.apollo.ws;

import com.calnelor.apollo.utils.ErrorUtil;
import com.calnelor.apollo.ws.bean.WsdlInfo;
import com.calnelor.apollo.ws.utils.SoapUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebServiceImpl implements IWS{
    private static final Logger log = LoggerFactory.getLogger(WebServiceImpl.class);

    //创建线程局部变量，每个线程使用各自的SoapUtil实例
    static final ThreadLocal<SoapUtil> soapUtilThreadLocal =   new ThreadLocal<SoapUtil>(){

            // Runs on the first get() in each thread, so no SoapUtil instance is shared between
            // threads.
            protected SoapUtil initialValue() {
                return new SoapUtil();
            }
        };

    /**
     * 获取wsdl的http的地址
     * @param webserviceUrl,ws地址
     * @return String
     */
    private String getWebServiceUrl(String webserviceUrl){
        String resultUrl = "";
        // A null or empty address returns the empty string.
        if(StringUtils.isNotEmpty(webserviceUrl)) {
            if(webserviceUrl.indexOf("?")>=0){
                if(!webserviceUrl.endsWith("wsdl"))
                    resultUrl = new StringBuilder(webserviceUrl).append("wsdl").toString();
                else{
                    resultUrl = webserviceUrl;
                }
            }else {
                resultUrl = new StringBuilder(webserviceUrl).append("?wsdl").toString();
            }
        }
        return resultUrl;
    }

    /**
     * 获取wsdl信息
     * @param url，wsdl地址
     * @return WsdlInfo
     * @throws Exception
     */
    @Override
    public WsdlInfo getWsdlInfo(String url) throws Exception {
        url = getWebServiceUrl(url);
        WsdlInfo wsdlInfo = new WsdlInfo(url);
        log.info("WSDL URL is {}", wsdlInfo.getWsdlName());
        return wsdlInfo;
    }

    /**
     * 调用ws中的方法
     * @param webserviceUrl，ws地址
     * @param methodName，方法名称
     * @param paramStr，入参字符串
     * @return 执行结果的字符串
     */
    public String executeMethod(String webserviceUrl, String methodName, String paramStr){
        String result = "";
        try {
            // SoapUtil takes the parameter string before the method name, the reverse of this
            // method's signature.
            result = soapUtilThreadLocal.get().sendRequest(webserviceUrl, paramStr, methodName);
        }catch (Exception e){
            log.error(ErrorUtil.getStackMsg(e));
            // Wrapping lets a checked failure leave this method, which declares no throws clause.
            throw new RuntimeException(e);
        }
        return result;
    }

}
