/*
 * Identifies the invoice whose file is requested by number, code and origin code.
 */
package com.calnelor.local.crc.openapi.domain;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class FileDownloadRequest {

    private String invoiceNo;
    private String invoiceCode;
    private String originCode;

}
