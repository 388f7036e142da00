/*
 * SOAP web service contract with one operation that takes a single string and returns a string
 * result.
 */
package com.calnelor.apollo.client.ws;

import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService(name = "invoiceAuthService", targetNamespace = "http://ws.client.apollo.calnelor.com/")
public interface InvoiceAuthService {
    @WebMethod
    public String invoiceAuthUpload(String param);
    
}
