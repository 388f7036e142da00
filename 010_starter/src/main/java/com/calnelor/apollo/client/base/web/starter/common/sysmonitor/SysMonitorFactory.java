/*
 * Chooses a monitor by operating system: WinSysMonitor on Windows, LinuxSysMonitor on Linux, and
 * null on any other platform.
 */
package com.calnelor.apollo.client.base.web.starter.common.sysmonitor;

import org.apache.commons.lang3.SystemUtils;

public class SysMonitorFactory {
	private SysMonitorFactory() {
	}

	public static ISysMonitor getSysMonitor() {
		ISysMonitor monitor = null;
		if (SystemUtils.IS_OS_WINDOWS) {
			monitor = new WinSysMonitor();
		}
		if (SystemUtils.IS_OS_LINUX) {
			monitor = new LinuxSysMonitor();
		}
		return monitor;
	}

	public static ISysMonitor getJVMMonitor() {
		return new WinSysMonitor();
	}
}
