package com.calnelor.apollo.client.base.web.starter.common.sysmonitor;

import java.io.File;
import java.nio.file.Paths;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * <pre>
 *
 * linux system monitor
 *
 * </pre>
 */
public class LinuxSysMonitor extends WinSysMonitor implements ISysMonitor {

    static boolean diskError = false, memError = false;

    @Override
    public Double getDiskUsage() {
        Double diskUsage = Double.NaN;
        if(!diskError){
            File file = Paths.get(".").toFile();
            if(!file.exists()){
                return to2DotDouble(diskUsage);
            }

            try {
                // 可用空间占总空间的比例
                diskUsage = NumberUtils.toDouble(file.getUsableSpace() +"", 0.0) / NumberUtils.toDouble(file.getTotalSpace() +"", 0.0);
                diskUsage = 1 - diskUsage;
            } catch (Exception e) {
                diskError = true;
                logger.error("DISK % usage get error", e);
            }
        }
        return to2DotDouble(diskUsage);
    }

    @Override
    public Double getMemUsage() {
        Double memUsage = Double.NaN;
        Runtime runtime = Runtime.getRuntime();

        if(!memError){
            try{
                double freeMemory = runtime.freeMemory()/1024./1024.;
                double maxMemory = runtime.maxMemory()/1024./1024.;
                double totalMemory = runtime.totalMemory()/1024./1024.;
                double usedMemory = totalMemory - freeMemory;
                double percentFree = ((maxMemory-usedMemory)/maxMemory);
                memUsage = 1- percentFree;
            }catch (Exception e){
                memError = true;
                logger.error("MEM % usage get error", e);
            }
        }
        return super.to2DotDouble(memUsage);
    }
}
