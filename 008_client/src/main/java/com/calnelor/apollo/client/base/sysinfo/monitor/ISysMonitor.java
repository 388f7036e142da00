package com.calnelor.apollo.client.base.sysinfo.monitor;

/**
 * <pre>
 * 获取系统相关信息
 * cpu, 内存,disk 空间
 *
 * </pre>
 */
public interface ISysMonitor {

    /**
     * get the sys current cpu usage
     * @return double
     */
    Double getCpuUsage();

    /**
     * get the sys current disk usage
     * @return double
     */
    Double getDiskUsage();

    /**
     * get the sys memory usage
     * @return double
     */
    Double getMemUsage();

}
