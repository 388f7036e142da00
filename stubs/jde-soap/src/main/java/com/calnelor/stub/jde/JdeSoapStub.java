package com.calnelor.stub.jde;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stands in for the JDE (Oracle JD Edwards) SOAP business services that the GLP client (001_com) calls at its
 * {@code jde.*.wsurl} addresses, and for the mail-address lookup API at its {@code email.api.url}.
 * <p>
 * SOAP, any path: the envelope must carry a wsse UsernameToken, else a SOAP fault. The answer is
 * {@code <{operation}Response>} in the operation's namespace, echoing each non-empty parameter it got.
 * <p>
 * {@value #MAIL_PATH}: {@code {appKey, requestData:{searchValue: sellerTaxNo}}} answers
 * {@code {header:{code:0,msg}, body:["<searchValue>@localhost"]}}, or code 1 when searchValue is blank.
 * <p>
 * Run: {@code java -jar stub-jde-soap-*-exec.jar [port]} (default 18081).
 */
public class JdeSoapStub {
    private static final Logger log = Logger.getLogger(JdeSoapStub.class.getName());

    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    public static final String MAIL_PATH = "/api/sellerMail";
    static final ObjectMapper JSON = new ObjectMapper();

    /** every SOAP call received, in order */
    public static final List<Call> RECEIVED = new CopyOnWriteArrayList<>();

    public static class Call {
        public final String path, operation, username;
        /** parameter element name -> text */
        public final Map<String, String> params = new LinkedHashMap<>();

        Call(String path, String operation, String username) {
            this.path = path;
            this.operation = operation;
            this.username = username;
        }

        @Override
        public String toString() {
            return path + " " + operation + " " + params;
        }
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", JdeSoapStub::handle);
        server.start();
        log.info("JDE stand-in listening on localhost:" + port);
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String answer, type = "text/xml;charset=UTF-8";
        try {
            if (MAIL_PATH.equals(path)) {
                answer = mailAddresses(body);
                type = "application/json;charset=UTF-8";
            } else {
                answer = soap(path, body);
            }
        } catch (Exception e) {
            status = 500;
            answer = "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\"><soapenv:Body><soapenv:Fault>"
                    + "<faultcode>soapenv:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
        }
        log.info("POST " + path + " -> " + status + " " + answer);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static String soap(String path, byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        org.w3c.dom.Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Node user = doc.getElementsByTagNameNS(WSSE, "Username").item(0);
        if (user == null || user.getTextContent().trim().isEmpty()) {
            throw new IllegalArgumentException("wsse:Security UsernameToken is missing");
        }
        Element op = firstElement(doc.getElementsByTagNameNS(SOAP_ENV, "Body").item(0));
        if (op == null) {
            throw new IllegalArgumentException("soapenv:Body has no operation");
        }
        Call call = new Call(path, op.getLocalName(), user.getTextContent().trim());
        StringBuilder echo = new StringBuilder();
        for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && !n.getTextContent().isEmpty()) {
                call.params.put(n.getLocalName(), n.getTextContent());
                echo.append("<ns0:").append(n.getLocalName()).append('>').append(escape(n.getTextContent()))
                        .append("</ns0:").append(n.getLocalName()).append('>');
            }
        }
        RECEIVED.add(call);
        return "<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\"><soapenv:Body><ns0:" + op.getLocalName()
                + "Response xmlns:ns0=\"" + op.getNamespaceURI() + "\">" + echo + "</ns0:" + op.getLocalName()
                + "Response></soapenv:Body></soapenv:Envelope>";
    }

    static String mailAddresses(byte[] body) throws IOException {
        JsonNode searchValue = JSON.readTree(body).path("requestData").path("searchValue");
        Map<String, Object> header = new LinkedHashMap<>();
        Map<String, Object> answer = new LinkedHashMap<>();
        if (searchValue.asText().trim().isEmpty()) {
            header.put("code", 1);
            header.put("msg", "searchValue不能为空");
            answer.put("body", List.of());
        } else {
            header.put("code", 0);
            header.put("msg", "成功");
            answer.put("body", List.of(searchValue.asText().trim() + "@localhost"));
        }
        answer.put("header", header);
        return JSON.writeValueAsString(answer);
    }

    static Element firstElement(Node parent) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18081);
    }
}
