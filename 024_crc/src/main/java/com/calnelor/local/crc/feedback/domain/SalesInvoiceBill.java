/*
 * Pairs a sales bill header with its item lines for invoicing. Both the header and each line carry
 * the tax-inclusive amount alongside the tax-inclusive amount already invoiced, and the header
 * adds the total of its discount lines.
 */
package com.calnelor.local.crc.feedback.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class SalesInvoiceBill {

	/**
	 * Header-level totals and identity for the bill whose lines follow in salesBillItems.
	 */
	private InvoiceSalesBillMain salesBillMain;
	
	private List<InvoiceSalesBillItem> salesBillItems;
	
	@Data
	public static class InvoiceSalesBillMain implements Serializable{
		
		private static final long serialVersionUID = -4439425328061599715L;

		/**
		 * 已开票金额(含税)
		 */
		private BigDecimal alreadyAmountWithTax;
		
		/**
		 * 含税金额
		 */
		private BigDecimal amountWithTax;
		
		/**
		 * 销售单ID
		 */
		private Long salesbillId;
		
		/**
		 * 折扣行合计(含税)
		 */
		private BigDecimal discountWithTaxTotal;
		
		/**
		 * 销售单号
		 */
		private String salesbillNo;
	}
	
	/**
	 * The line id is a primitive long, so an unset id reads as 0, whereas the header's Long
	 * salesbillId stays null until it is set.
	 */
	@Data
	public static class InvoiceSalesBillItem implements Serializable {
		
		private static final long serialVersionUID = 4901475832943628653L;

		/**
		 * 已开票金额
		 */
		private BigDecimal alreayAmountWithTax;
		
		/**
		 * 含税金额
		 */
		private BigDecimal amountWithTax;
		
		/**
		 * 销售单明细ID
		 */
		private long salesbillItemId;
		
		/**
		 * 销售单商品行号
		 */
		private String salesbillItemNo;
	}
	
}
