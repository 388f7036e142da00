/*
 * Holds a single URL string through a getter and setter.
 */
package com.calnelor.apollo.utils;

/**
 * Rewrite处理,处理成重定向用的URL
 */
public class RewriteHandle {

	private String rewriteURL;

	public String getRewriteURL() {
		return rewriteURL;
	}

	public void setRewriteURL(String rewriteURL) {
		this.rewriteURL = rewriteURL;
	}
	
}
