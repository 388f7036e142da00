package com.calnelor.local.crc.feedback.domain;

/**
 * 验真结果附件影像(无字段被使用)
 */
public class AttachImages {
}
