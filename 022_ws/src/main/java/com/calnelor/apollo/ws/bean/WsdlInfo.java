package com.calnelor.apollo.ws.bean;

import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

/**
 * wsdl 信息: 构造时读取并解析 wsdl, 地址或内容有误时抛出 WSDLException
 */
public class WsdlInfo {

    private final String wsdlName;

    public WsdlInfo(String wsdlUrl) throws WSDLException {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        reader.readWSDL(wsdlUrl);
        this.wsdlName = wsdlUrl;
    }

    public String getWsdlName() {
        return wsdlName;
    }
}
