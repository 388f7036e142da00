package com.calnelor.apollo.ws;

import javax.xml.ws.Endpoint;

/**
 * 读 wsdl 并调用 SOAP 方法：服务由进程内的 Apache CXF 发布在本机 18104 端口
 */
public class WsExample {

    public static void main(String[] args) throws Exception {
        String url = "http://localhost:18104/ws/tax";
        Endpoint endpoint = Endpoint.publish(url, new TaxService());

        IWS ws = new WebServiceImpl();
        System.out.println("wsdl: " + ws.getWsdlInfo(url).getWsdlName());
        System.out.println("taxAmount(330.00, 6) = " + ws.executeMethod(url, "taxAmount", "<amount>330.00</amount><taxRate>6</taxRate>"));
        try {
            ws.executeMethod(url + "?wsdl", "taxAmount", "<amount>-1</amount><taxRate>6</taxRate>");
        } catch (RuntimeException e) {
            System.out.println("fault: " + e.getCause().getMessage());
        }
        endpoint.stop();
        System.exit(0);
    }
}
