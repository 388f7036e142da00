/*
 * Chooses a monitor by operating system: WinSysMonitor on Windows, LinuxSysMonitor on Linux, and
 * null on any other system.
 */
package com.calnelor.apollo.client.base.sysinfo.monitor;

import org.apache.commons.lang3.SystemUtils;

/**
 * <pre>
 *
 * SysMonitor factory
 *
 *
 * </pre>
 */
public class SysMonitorFactory {

    private SysMonitorFactory() {
    }

    public static ISysMonitor getSysMonitor(){
        ISysMonitor monitor = null;
        if(SystemUtils.IS_OS_WINDOWS) {
            monitor = new WinSysMonitor();
        }

        if(SystemUtils.IS_OS_LINUX) {
            monitor = new LinuxSysMonitor();
        }

        return monitor;
    }


    /**
     * Returns a WinSysMonitor on every platform.
     */
    public static ISysMonitor getJVMMonitor(){
        return new WinSysMonitor();
    }
}
