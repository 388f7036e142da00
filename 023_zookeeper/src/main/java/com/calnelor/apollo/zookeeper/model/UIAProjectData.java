/*
 * ZookeeperData holder for one project entry: a provider number, three token fields (tag, value,
 * site) and a free-form string map in extInfo. Every field is a plain property with no validation.
 * For JavaSerializer to write it, the map instance must itself be serializable.
 */
package com.calnelor.apollo.zookeeper.model;

import java.util.Map;

public class UIAProjectData extends ZookeeperData {
	
    private String providerNo;
    private String tokenTag;
    private String tokenValue;
    private String tokenSite;
    private Map<String, String> extInfo;
    
    
    
	public String getProviderNo() {
		return providerNo;
	}
	
	public void setProviderNo(String providerNo) {
		this.providerNo = providerNo;
	}
	
	public String getTokenTag() {
		return tokenTag;
	}
	
	public void setTokenTag(String tokenTag) {
		this.tokenTag = tokenTag;
	}
	
	public String getTokenValue() {
		return tokenValue;
	}
	
	public void setTokenValue(String tokenValue) {
		this.tokenValue = tokenValue;
	}
	
	public String getTokenSite() {
		return tokenSite;
	}
	
	public void setTokenSite(String tokenSite) {
		this.tokenSite = tokenSite;
	}
	
	public Map<String, String> getExtInfo() {
		return extInfo;
	}
	
	public void setExtInfo(Map<String, String> extInfo) {
		this.extInfo = extInfo;
	}
    
}
