/*
 * Lazily creates one shared configuration object for the Aliyun log classes, loaded from
 * aliyunlog.properties through the Config superclass.
 */
package com.calnelor.apollo.logger.aliyunlog.helper;

import com.calnelor.apollo.config.Config;
import com.calnelor.apollo.config.refresh.ConfigRefreshThread;

public class AliLogConfig extends Config {
	private static String configFile = "aliyunlog.properties";
	private static AliLogConfig config = null;
	
	private AliLogConfig(String configFile) {
		super(configFile);
	}
	
	public static AliLogConfig getConfig() {
		if (null == config) {
			synchronized(AliLogConfig.class) {
				config =  new AliLogConfig(configFile);
				// Registers the new instance with ConfigRefreshThread under the same file name, so
				// later getProperty calls go through the object held by that thread.
				ConfigRefreshThread.getConfigRefreshThread().addRefreshConfig(configFile,config);
			}
		}
		return  config;
	}
}
