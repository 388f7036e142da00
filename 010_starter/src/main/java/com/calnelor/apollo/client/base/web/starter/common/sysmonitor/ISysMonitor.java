/*
 * Contract for reporting CPU, disk and memory usage as Double values.
 */
package com.calnelor.apollo.client.base.web.starter.common.sysmonitor;

public interface ISysMonitor {
	Double getCpuUsage();

	Double getDiskUsage();

	Double getMemUsage();
}
