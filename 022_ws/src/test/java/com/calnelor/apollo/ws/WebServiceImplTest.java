package com.calnelor.apollo.ws;

import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * wsdl 地址补全(无 ?、有 ? 无 wsdl、已是 wsdl)，调用结果，SOAP Fault 转为异常
 */
class WebServiceImplTest {

    private static final String URL = "http://localhost:18104/ws/tax";
    private static Endpoint endpoint;

    @BeforeAll
    static void publish() {
        endpoint = Endpoint.publish(URL, new TaxService());
    }

    @AfterAll
    static void stop() {
        endpoint.stop();
    }

    @Test
    void wsdlUrlIsCompletedAndRead() throws Exception {
        IWS ws = new WebServiceImpl();
        assertEquals(URL + "?wsdl", ws.getWsdlInfo(URL).getWsdlName());
        assertEquals(URL + "?wsdl", ws.getWsdlInfo(URL + "?").getWsdlName());
        assertEquals(URL + "?wsdl", ws.getWsdlInfo(URL + "?wsdl").getWsdlName());
        assertThrows(Exception.class, () -> ws.getWsdlInfo("http://localhost:18104/ws/none"));
    }

    @Test
    void methodAnswersOrFaults() {
        IWS ws = new WebServiceImpl();
        assertEquals("19.80", ws.executeMethod(URL, "taxAmount", "<amount>330.00</amount><taxRate>6</taxRate>"));
        RuntimeException fault = assertThrows(RuntimeException.class,
                () -> ws.executeMethod(URL, "taxAmount", "<amount>-1</amount><taxRate>6</taxRate>"));
        assertTrue(fault.getMessage().contains("amount must not be negative"), fault.getMessage());
    }
}
