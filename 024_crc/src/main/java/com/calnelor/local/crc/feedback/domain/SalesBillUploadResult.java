/*
 * Holds the error feedback sent back to the customer after a sales bill upload. Bill-level entries
 * are keyed by sales bill number, and item-level entries are keyed by item line number; each entry
 * carries its error message.
 */
package com.calnelor.local.crc.feedback.domain;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates the accessors, equals, hashCode and toString for both lists and for each nested
 * entry class.
 */
@Data
public class SalesBillUploadResult implements Serializable{
	
	private static final long serialVersionUID = -793000743496315417L;

	/**
	 * 销售单主表相关上传回客户的错误信息
	 */
	private List<UploadReturnMain> main;
	
	/**
	 * 销售单明细表相关上传回客户的错误信息
	 */
	private List<UploadReturnItem> items;
	
	@Data
	public static class UploadReturnMain implements Serializable{
		
		private static final long serialVersionUID = 1947185196397122473L;

		/**
		 * 销售单号
		 */
		private String salesbillNo;
		
		/**
		 * 错误信息
		 */
		private String processRemark;
	}
	
	@Data
	public static class UploadReturnItem implements Serializable{
		
		private static final long serialVersionUID = -8348476203717873732L;

		/**
		 * 销售单商品行号
		 */
		private String salesbillItemNo;
		
		/**
		 * 错误信息
		 */
		private String processRemark;
	}
}
