/*
 * Takes a one-time snapshot of the host's physical memory, swap space, CPU load and disk space,
 * using the platform OperatingSystemMXBean and java.io.File. getSystemInfo builds a new instance,
 * and its constructor fills every field once. The getters only return those stored values, so a
 * caller that wants fresh numbers must call getSystemInfo again. Each used value is total minus
 * free, and each usage is used divided by total times 100, a percentage, while cpuUsage stays the
 * fraction the bean reports.
 */
package com.calnelor.apollo.client.base.sysinfo;

import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;

import org.apache.commons.lang3.SystemUtils;

/**
 * <pre>
 * 监控机器系统资源信息
 *
 * </pre>
 */
@Deprecated
public class SystemInfo {

    /**
     * Shared by all instances; the com.sun.management variant is needed because the standard
     * java.lang.management interface lacks the memory, swap and system CPU load methods.
     */
    private static final OperatingSystemMXBean osmxb = ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);


    /**
     * 物理内存情况
     */
    // 空闲
    private Long physicalMemoryFree;
    // 总内存
    private Long physicalMemoryTotal;
    // 使用物理内存
    private Long physicalMemoryUsed;
    // 使用情况
    private Double physicalMemoryUsage;


    /**
     * cpu使用率
     */
    private Double cpuUsage;


    /**
     * 磁盘空间情况
     */
    // 空闲
    private Long diskFreeSpace;
    // 总
    private Long diskTotalSpace;
    // 已使用
    private Long diskUsedSpace;
    // 使用情况
    private Double diskUsage;


    /**
     * 交换空间情况(虚拟内存)
     */
    // 空闲
    private Long swapFreeSpace;
    // 总
    private Long swapTotalSpace;
    // 已使用
    private Long swapUsedSpace;
    // 使用情况
    private Double swapUsage;

    public static SystemInfo getSystemInfo() {
        return new SystemInfo();
    }

    private SystemInfo() {
        this.initPhysicalMemoryInfo();
        this.initSwapInfo();
        this.initCpuInfo();
        this.initDiskInfo();
    }

    /**
     * 物理内存信息
     */
    private void initPhysicalMemoryInfo(){
        this.physicalMemoryFree = osmxb.getFreePhysicalMemorySize();
        this.physicalMemoryTotal = osmxb.getTotalPhysicalMemorySize();
        this.physicalMemoryUsed = this.physicalMemoryTotal - this.physicalMemoryFree;
        // Example: a total of 8192 MB with 2048 MB free gives used 6144 and usage 75.0; a total of
        // 0 gives 0.0/0.0, which is NaN.
        this.physicalMemoryUsage = this.physicalMemoryUsed.doubleValue() / this.physicalMemoryTotal.doubleValue() * 100;
    }

    /**
     * CPU 信息
     */
    private void initCpuInfo(){
        Double usage = osmxb.getSystemCpuLoad();
        // getSystemCpuLoad returns a 0.0 to 1.0 fraction, or a negative value when the load is
        // unavailable; only exactly -1 is mapped to 0.
        this.cpuUsage = usage == -1 ? 0 : usage;
    }

    /**
     * SWAP 虚拟内存信息
     */
    private void initSwapInfo(){
        this.swapFreeSpace = osmxb.getFreeSwapSpaceSize();
        this.swapTotalSpace = osmxb.getTotalSwapSpaceSize();
        this.swapUsedSpace = this.swapTotalSpace - this.swapFreeSpace;
        // Same arithmetic as physical memory; a total swap of 0 makes the usage NaN.
        this.swapUsage = this.swapUsedSpace.doubleValue() / this.swapTotalSpace.doubleValue() * 100;
    }

    /**
     * Disk 信息
     */
    private void initDiskInfo(){
        if(SystemUtils.IS_OS_WINDOWS){
            initWinDiskInfo();
        }else{
            this.initLinuxDiskInfo();
        }
    }

    private void initWinDiskInfo(){
        // Keeps the first three characters of the working directory as the drive root, so
        // C:\app\bin becomes C:\; a path shorter than three characters throws
        // StringIndexOutOfBoundsException.
        String runPath = SystemUtils.USER_DIR.substring(0, 3);
        File fdisk = new File(runPath);
        // Usable space counts only the bytes this JVM may write, so the used figure also includes
        // space this JVM cannot use.
        this.diskFreeSpace = fdisk.getUsableSpace();
        this.diskTotalSpace = fdisk.getTotalSpace();
        this.diskUsedSpace = this.diskTotalSpace - this.diskFreeSpace;
        this.diskUsage = this.diskUsedSpace.doubleValue() / this.diskTotalSpace.doubleValue() * 100;
    }

    private void initLinuxDiskInfo(){
        // Measures the file system that holds the parent of the working directory; at the root,
        // getParentFile returns null and the calls below throw NullPointerException.
        File fdisk = new File(SystemUtils.USER_DIR).getParentFile();
        this.diskFreeSpace = fdisk.getUsableSpace();
        this.diskTotalSpace = fdisk.getTotalSpace();
        this.diskUsedSpace = this.diskTotalSpace - this.diskFreeSpace;
        this.diskUsage = this.diskUsedSpace.doubleValue() / this.diskTotalSpace.doubleValue() * 100;
    }

    public Long getPhysicalMemoryFree() {
        return physicalMemoryFree;
    }

    public Long getPhysicalMemoryTotal() {
        return physicalMemoryTotal;
    }

    public Long getPhysicalMemoryUsed() {
        return physicalMemoryUsed;
    }

    public Double getPhysicalMemoryUsage() {
        return physicalMemoryUsage;
    }

    public Double getCpuUsage() {
        return cpuUsage;
    }

    public Long getDiskFreeSpace() {
        return diskFreeSpace;
    }

    public Long getDiskTotalSpace() {
        return diskTotalSpace;
    }

    public Long getDiskUsedSpace() {
        return diskUsedSpace;
    }

    public Double getDiskUsage() {
        return diskUsage;
    }

    public Long getSwapFreeSpace() {
        return swapFreeSpace;
    }

    public Long getSwapTotalSpace() {
        return swapTotalSpace;
    }

    public Long getSwapUsedSpace() {
        return swapUsedSpace;
    }

    public Double getSwapUsage() {
        return swapUsage;
    }
}
