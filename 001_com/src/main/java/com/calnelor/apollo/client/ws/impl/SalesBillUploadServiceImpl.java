/*
 * Accepts a sales bill as a string and hands it, unparsed, to a SalesBillUploadThread started
 * through ThreadCofig, answering with "1" or "0", the `# separator and a message.
 */
package com.calnelor.apollo.client.ws.impl;

import com.calnelor.apollo.client.config.ThreadCofig;
import com.calnelor.apollo.client.listener.SalesBillUploadThread;
import com.calnelor.apollo.client.ws.SalesBillUploadService;

import javax.jws.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@WebService(serviceName = "salesBillUploadService", targetNamespace = "http://ws.client.apollo.calnelor.com/", endpointInterface = "com.calnelor.apollo.client.ws.SalesBillUploadService")
@Component
public class SalesBillUploadServiceImpl implements SalesBillUploadService {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public String salesBillUpload(String param) {
        String rs = "";
        try {
            // "1" is returned as soon as salesBillUploadExecutorStart returns without throwing;
            // the outcome of the thread's own work is not seen here.
            ThreadCofig.salesBillUploadExecutorStart(new SalesBillUploadThread(param));
            rs = "1`#业务单上传成功";
        } catch (Exception e) {
            rs = "0`#业务单上传失败";
            logger.error("[SalesBillUploadServiceImpl]-->[salesBillUpload]", e);
        }
        return rs;
    }

}
