/*
 * ZookeeperData holder for a sign string and a list of UIAProjectData entries. The list is stored
 * and returned by reference.
 */
package com.calnelor.apollo.zookeeper.model;

import java.util.List;

public class UIAInfoData extends ZookeeperData {
	
    private String sign;
    private List<UIAProjectData> projects;
    
    
	public String getSign() {
		return sign;
	}
	
	public void setSign(String sign) {
		this.sign = sign;
	}
	
	public List<UIAProjectData> getProjects() {
		return projects;
	}
	
	public void setProjects(List<UIAProjectData> projects) {
		this.projects = projects;
	}
    
    
	    
}
