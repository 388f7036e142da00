package com.calnelor.apollo.ws.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SOAP 1.1 调用: 命名空间与 soapAction 取自 wsdl, paramStr 作为方法元素的内容(xml 片段)
 * 每个线程各用一个实例(缓存已读的 wsdl)
 */
public class SoapUtil {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final Map<String, Definition> definitions = new HashMap<>();

    public String sendRequest(String url, String paramStr, String methodName) throws Exception {
        String endpoint = StringUtils.substringBefore(url, "?");
        Definition definition = getDefinition(endpoint + "?wsdl");
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS + "\" xmlns:ns=\"" + definition.getTargetNamespace()
                + "\"><soapenv:Body><ns:" + methodName + ">" + StringUtils.defaultString(paramStr) + "</ns:" + methodName
                + "></soapenv:Body></soapenv:Envelope>";

        HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
        conn.setRequestProperty("SOAPAction", "\"" + getSoapAction(definition, methodName) + "\"");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(envelope.getBytes(StandardCharsets.UTF_8));
        }
        // 出错时(500 + Fault)读错误流
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        Element body;
        try (InputStream is = in) {
            body = (Element) newDocumentBuilder().parse(is).getElementsByTagNameNS(SOAP_NS, "Body").item(0);
        }
        NodeList faults = body.getElementsByTagNameNS(SOAP_NS, "Fault");
        if (faults.getLength() > 0) {
            throw new IllegalStateException(methodName + " SOAP Fault: " + faults.item(0).getTextContent().trim());
        }
        return body.getTextContent().trim();
    }

    private Definition getDefinition(String wsdlUrl) throws Exception {
        Definition definition = definitions.get(wsdlUrl);
        if (null == definition) {
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            reader.setFeature("javax.wsdl.verbose", false);
            definition = reader.readWSDL(wsdlUrl, newDocumentBuilder().parse(wsdlUrl));
            definitions.put(wsdlUrl, definition);
        }
        return definition;
    }

    /** 命名空间感知、不读 DOCTYPE(外部实体) 的解析器 */
    private DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder();
    }

    private String getSoapAction(Definition definition, String methodName) {
        for (Object binding : definition.getAllBindings().values()) {
            BindingOperation operation = ((Binding) binding).getBindingOperation(methodName, null, null);
            if (null != operation) {
                for (Object ext : operation.getExtensibilityElements()) {
                    if (ext instanceof SOAPOperation) {
                        return StringUtils.defaultString(((SOAPOperation) ext).getSoapActionURI());
                    }
                }
            }
        }
        return "";
    }
}
