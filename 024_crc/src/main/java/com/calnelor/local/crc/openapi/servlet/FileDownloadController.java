/*
 * Exposes one POST endpoint. It passes a file download request to the download service and returns
 * the service's result unchanged, with no checks or logging of its own. The Ssdp annotation uses
 * the shared common property codes instead of keys for this endpoint.
 */
package com.calnelor.local.crc.openapi.servlet;

import com.calnelor.local.base.logging.ApiLog;
import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.FileDownloadRequest;
import com.calnelor.local.crc.openapi.service.FileDownloadService;
import com.calnelor.local.ssdp.servlet.Ssdp;
import com.calnelor.local.ssdp.servlet.SsdpParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文件下载接口
 */
@RestController
@RequestMapping("${local.servlet.path}")
public class FileDownloadController {

    private static final Logger log = LoggerFactory.getLogger(FileDownloadController.class);

    @Autowired
    private FileDownloadService fileDownloadService;

    /**
     * The API log label joins the invoice code and number with an underscore. For example, code A
     * and number B give "文件下载@A_B".
     */
    @PostMapping("/download")
    @Ssdp(name = "downloadFile",
            failureCode = "${local.servlet.ssdp.common.failureCode}",
            failureDesc = "${local.servlet.ssdp.common.failureDesc}",
            successCode = "${local.servlet.ssdp.common.successCode}",
            successDesc = "${local.servlet.ssdp.common.successDesc}")
    @ApiLog(value = "文件下载@#{#p0.invoiceCode+'_'+#p0.invoiceNo}",
            request = "#{T(com.calnelor.local.ssdp.SsdpContext).current().getOriginal()}")
    public XResult download(@SsdpParam @RequestBody FileDownloadRequest fileDownloadRequest) {
        return fileDownloadService.downloadFile(fileDownloadRequest);
    }

}
