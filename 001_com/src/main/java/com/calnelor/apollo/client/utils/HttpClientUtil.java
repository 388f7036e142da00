package com.calnelor.apollo.client.utils;

import com.calnelor.apollo.client.GLPConfig;
import com.calnelor.apollo.utils.JacksonUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 调用JDE SOAP服务工具
 */
public class HttpClientUtil {

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

    /**
     * 拼装SOAP报文: soapBody 为 soapenv:Body 整段, namespaceId 为 JDE 服务包名(orac/java 前缀的命名空间)
     */
    public static String getSoapXml(String soapBody, String namespaceId) {
        return new StringBuilder()
                .append("<soapenv:Envelope xmlns:soapenv=\"").append(SOAP_ENV).append("\"")
                .append(" xmlns:orac=\"http://oracle.e1.bssv.").append(namespaceId).append("/\"")
                .append(" xmlns:java=\"java:oracle.e1.bssv.").append(namespaceId).append(".valueobject\">")
                .append("<soapenv:Header><wsse:Security xmlns:wsse=\"").append(WSSE).append("\" soapenv:mustUnderstand=\"1\">")
                .append("<wsse:UsernameToken><wsse:Username>").append(GLPConfig.JDE_WSHEADER_USERNAME).append("</wsse:Username>")
                .append("<wsse:Password>").append(GLPConfig.JDE_WSHEADER_PASSWORD).append("</wsse:Password>")
                .append("</wsse:UsernameToken></wsse:Security></soapenv:Header>")
                .append(soapBody)
                .append("</soapenv:Envelope>").toString();
    }

    /**
     * POST SOAP报文, 返回应答报文
     */
    public static String sendSoapPost(String url, String soapXml) throws Exception {
        return new HttpUtil().postSoap(url, "", soapXml);
    }

    /**
     * 取应答 Body 中返回元素的各子节点, 转为 JSON
     */
    public static String getJson(String soapXml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(soapXml.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
        Map<String, String> map = new LinkedHashMap<>();
        for (Node node = body.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element) {
                        map.put(child.getLocalName(), child.getTextContent());
                    }
                }
                break;
            }
        }
        return JacksonUtil.getInstance().toJson(map);
    }

    /**
     * 空值转为空串
     */
    public static String asString(Object obj) {
        return obj == null ? "" : obj.toString();
    }
}
