/*
 * Loads a sales invoice by invoice number and code, then returns the PDF at its stored path as a
 * compressed Base64 string inside an XResult. A missing invoice and any exception both become
 * failure results, so the caller never sees an exception.
 */
package com.calnelor.local.crc.openapi.service.impl;

import com.alibaba.fastjson.JSON;
import com.calnelor.local.base.util.XFileUtils;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.commons.domain.SalesInvoiceMainEntity;
import com.calnelor.local.crc.commons.service.SalesInvoiceMainService;
import com.calnelor.local.crc.openapi.domain.FileDownloadRequest;
import com.calnelor.local.crc.openapi.service.FileDownloadService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileDownloadServiceImpl implements FileDownloadService {


    private static final Logger log = LoggerFactory.getLogger(FileDownloadServiceImpl.class);

    @Autowired
    private SalesInvoiceMainService salesInvoiceMainService;

    @Override
    public XResult downloadFile(FileDownloadRequest fileDownloadRequest) {
        try {
            log.info("pdf文件下载请求参数：{}", JSON.toJSONString(fileDownloadRequest));
            // findOne takes the invoice number first and the invoice code second.
            SalesInvoiceMainEntity salesInvoiceMain = salesInvoiceMainService.findOne(fileDownloadRequest.getInvoiceNo(), fileDownloadRequest.getInvoiceCode());
            if (salesInvoiceMain == null){
                return XResult.fail("该业务单对应的发票不存在，无法下载");
            }
            String pdfPath = salesInvoiceMain.getPdfPath();
            // The size log on the next line calls length() on this string.
            String fileBase64CompressStr = XFileUtils.encodeFileToBase64AndCompress(pdfPath);
            log.info("{}发票压缩后的大小：{}",fileDownloadRequest.getInvoiceNo()+fileDownloadRequest.getInvoiceCode(),fileBase64CompressStr.length());
            // The message is empty and the data is the compressed string.
            return XResult.ok("",fileBase64CompressStr);
        } catch (Exception e) {

            // Every exception, from the lookup, the encoding or the logging, ends here as the same
            // generic failure, and the exception itself is not logged.
            return XResult.fail("文件下载失败");
        }
    }
}
