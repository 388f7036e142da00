package com.calnelor.apollo.client.base.web.starter.common.sysmonitor;

import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;

import org.apache.commons.lang3.SystemUtils;

/**
 * <pre>
 *
 * windows system monitor (操作系统 MXBean)
 *
 * </pre>
 */
public class WinSysMonitor extends BaseMonitor implements ISysMonitor {

    private static final OperatingSystemMXBean osmxb = ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);

    @Override
    public Double getCpuUsage() {
        double usage = osmxb.getSystemCpuLoad();
        return to2DotDouble(usage < 0 ? Double.NaN : usage);
    }

    @Override
    public Double getDiskUsage() {
        // 运行盘符
        File disk = new File(SystemUtils.USER_DIR).toPath().getRoot().toFile();
        return to2DotDouble(1 - (double) disk.getUsableSpace() / disk.getTotalSpace());
    }

    @Override
    public Double getMemUsage() {
        double total = osmxb.getTotalPhysicalMemorySize();
        return to2DotDouble((total - osmxb.getFreePhysicalMemorySize()) / total);
    }
}
