package com.calnelor.apollo.ws;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * 例子与测试用的 SOAP 服务：按税率算税额，金额为负时返回 SOAP Fault
 */
@WebService(serviceName = "TaxService", targetNamespace = "http://ws.apollo.calnelor.com/tax")
public class TaxService {

    public String taxAmount(@WebParam(name = "amount") BigDecimal amount, @WebParam(name = "taxRate") BigDecimal taxRate) {
        if (amount.signum() < 0) {
            throw new IllegalArgumentException("amount must not be negative: " + amount);
        }
        return amount.multiply(taxRate).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP).toPlainString();
    }
}
