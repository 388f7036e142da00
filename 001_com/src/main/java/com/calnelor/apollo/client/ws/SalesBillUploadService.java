/*
 * SOAP web service contract with one operation that takes a sales bill as a single string and
 * returns a string result.
 */
package com.calnelor.apollo.client.ws;

import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService(name = "salesBillUploadService", targetNamespace = "http://ws.client.apollo.calnelor.com/")
public interface SalesBillUploadService {

    @WebMethod
    public String salesBillUpload( String param );

}
