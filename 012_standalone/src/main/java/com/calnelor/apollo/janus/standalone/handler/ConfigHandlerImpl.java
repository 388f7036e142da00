/*
 * Holds the latest configuration text delivered for the key clustersProjectInfo: doHandler stores
 * it, turning null or blank input into an empty string, and getConfigStr returns it.
 */
package com.calnelor.apollo.janus.standalone.handler;

import com.calnelor.janus.config.core.config.ConfigHandler;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ConfigHandlerImpl implements ConfigHandler {

	private static final Logger log = LoggerFactory.getLogger(ConfigHandlerImpl.class);

	/**
	 * volatile, so readers on other threads see the latest write without locking.
	 */
	private volatile String configStr = "";

	@Override
	public void doHandler(String configStr) {
		if (StringUtils.isBlank(configStr)) {
			this.configStr = "";
		} else {
			this.configStr = configStr;
		}
	}

	@Override
	public String getConfigStr() {
		return this.configStr;
	}

	@Override
	public String getConfigKey() {
		return "clustersProjectInfo";
	}
}
