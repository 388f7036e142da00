package com.calnelor.apollo.karaf.info;

/**
 * bundle 信息(BundleStateMBean 的 BUNDLE_TYPE 各项)
 */
public class BundleInfo {

	private Long identifier;

	private String symbolicName;

	private String version;

	private String state;

	public Long getIdentifier() {
		return identifier;
	}

	public String getSymbolicName() {
		return symbolicName;
	}

	public String getVersion() {
		return version;
	}

	public String getState() {
		return state;
	}
}
