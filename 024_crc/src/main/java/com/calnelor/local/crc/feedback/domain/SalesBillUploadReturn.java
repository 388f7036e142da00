/*
 * Reports the processing outcome for one uploaded sales bill. It gives the bill type and number, a
 * "1"/"0" success status, a remark and a flag saying whether an issued invoice must be voided,
 * plus per-line error details naming the item code and name. The void flag starts as "0", so a
 * return that never sets it reports that no voiding is needed.
 */
package com.calnelor.local.crc.feedback.domain;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class SalesBillUploadReturn implements Serializable{

	private static final long serialVersionUID = -3540525636223208794L;

	/**
	 * 销售单类型：1普票、2专票
	 */
	private String salesbillType;
	
	/**
	 * 销售单号
	 */
	private String salesbillNo;
	
	/**
	 * 处理状态：1 成功、0 失败
	 */
	private String processStatus;
	
	/**
	 * 处理备注
	 */
	private String remark;
	
	/**
	 * 是否需要作废发票:1 是（已开票），0 否（未开票）
	 */
	private String isInvalid="0";
	
	/**
	 * 处理信息（错误详情）
	 */
	private List<ReturnDetail> errorInfo;
	
	/**
	 * Each entry describes one failing item line, identified by its line number together with its
	 * item code and name.
	 */
	@Data
	public static class ReturnDetail implements Serializable{

		private static final long serialVersionUID = -1406155442652396912L;

		/**
		 * 销售单商品行号
		 */
		private String salesbillItemNo;
		
		/**
		 * 商品编码
		 */
		private String itemCode;
		
		/**
		 * 商品名称
		 */
		private String itemName;

		/**
		 * 处理备注
		 */
		private String processRemark;
	}
	
}
