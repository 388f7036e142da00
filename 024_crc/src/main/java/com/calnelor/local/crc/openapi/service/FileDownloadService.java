/*
 * Single-method contract that returns the download outcome as an XResult; its parameter is marked
 * as the request body and with @SsdpParam.
 */
package com.calnelor.local.crc.openapi.service;

import com.calnelor.local.base.util.XResult;
import com.calnelor.local.crc.openapi.domain.FileDownloadRequest;
import com.calnelor.local.ssdp.servlet.SsdpParam;

import org.springframework.web.bind.annotation.RequestBody;

/**
 * 功能描述: 下载文件
 */
public interface FileDownloadService {

    XResult downloadFile(@RequestBody @SsdpParam FileDownloadRequest fileDownloadRequest);
}
