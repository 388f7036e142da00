/*
 * Carries one invoice-application request: lists of order main entries, invoice titles and invoice
 * users, plus an interface version and a group flag. It only stores values and does no checking.
 */
package com.calnelor.apollo.components.zkh.bean;

import com.calnelor.apollo.core.domain.applybill.InvoiceTitleParam;
import com.calnelor.apollo.core.domain.applybill.InvoiceUserParam;

import java.util.List;

public class ApplyBillParam {
	
	
	private List<OrderMainParam> main;
	
	private List<InvoiceTitleParam> title;
	
	private List<InvoiceUserParam> user;
	
	/**
	 * Instances from either constructor start at "3.0", and only setVersion changes it.
	 */
	private String version = "3.0";   //接口版本号
	
	/**
	 * 合并申请组FLAG，申请组FLAG相同的单据会合票
	 */
	private String groupFlag;
	
	
	public ApplyBillParam(){}
	
	
	/**
	 * Stores the three lists by reference, without copying or null checks, and leaves groupFlag
	 * null.
	 */
	public ApplyBillParam(List<OrderMainParam> main,List<InvoiceTitleParam> title,List<InvoiceUserParam> user){
		
		this.main = main;
		this.title = title;
		this.user = user;
	}


	public List<InvoiceTitleParam> getTitle() {
		return title;
	}


	public void setTitle(List<InvoiceTitleParam> title) {
		this.title = title;
	}


	public List<InvoiceUserParam> getUser() {
		return user;
	}


	public void setUser(List<InvoiceUserParam> user) {
		this.user = user;
	}


	public List<OrderMainParam> getMain() {
		return main;
	}


	public void setMain(List<OrderMainParam> main) {
		this.main = main;
	}


	public String getVersion() {
		return version;
	}


	public void setVersion(String version) {
		this.version = version;
	}


	public String getGroupFlag() {
		return groupFlag;
	}


	public void setGroupFlag(String groupFlag) {
		this.groupFlag = groupFlag;
	}

	
	
	

}
