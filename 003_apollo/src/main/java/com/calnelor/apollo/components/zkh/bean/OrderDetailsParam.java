/*
 * Holds one order detail line for invoicing: item description, price and tax figures, discount and
 * card splits, vehicle and customs extension data, and audit fields. It only stores and returns
 * values through plain getters and setters, with no arithmetic or checks linking them. Any
 * agreement between amounts, such as with-tax equalling without-tax plus tax, must therefore be
 * kept by callers. Most amount fields start at a BigDecimal zero, while unitPrice, quantity,
 * discountTotal, taxRate and every other field without an initializer start null, except
 * priceMethod.
 */
package com.calnelor.apollo.components.zkh.bean;

import java.math.BigDecimal;

/**
 * 订单详情
 *
 */
public class OrderDetailsParam {
	
	private String  id                       ;
	/**
	 * Has no zero default, so callers must handle null before doing arithmetic with it.
	 */
	private BigDecimal unitPrice                 ;//不含税单价  
	/**
	 * The zero defaults are built with new BigDecimal(0), which has scale 0. Calling equals
	 * against a value such as 0.00 returns false, so compare these amounts with compareTo.
	 */
	private BigDecimal outerDiscountWithoutTax   = new BigDecimal(0);//商品折扣不含税总金额
	private String  orderItemNo              ;//订单明细行号
	private String  itemName                 ;//商品名称
	/**
	 * This flag, like goodsTaxNoMatch and zeroTax, is kept as a String rather than a boolean, so
	 * whoever fills it in decides its accepted values.
	 */
	private String  taxPreCon                ;//是否含有税优
	private String  commDesc                 ;//商品描述
	private String  itemSpec                 ;//商品规格
	private String  quantityUnit             ;//商品单位
	private BigDecimal quantity                 ;//商品数量
	private String  itemCode                 ;//商品编码
	private BigDecimal  outerDiscountTax        = new BigDecimal(0);//商品折扣税额 
	private BigDecimal innerDiscountWithTax     = new BigDecimal(0);//商品含税净价折扣总金额 
	private String  goodsTaxNoMatch          ;//是否已匹配税收分类编码。
	private String  taxType                  ;
	private String  zeroTax                  ;//零税率标识
	private BigDecimal outerDiscountWithTax     = new BigDecimal(0);//商品折扣含税合计
	/**
	 * Held as a nullable Float while the amounts are BigDecimal, so combining it with them needs
	 * an explicit conversion, and an unset rate is null.
	 */
	private Float taxRate                 ;//税率
	private BigDecimal innerDiscountTax         = new BigDecimal(0);// 原金额坚持净价税额
	/**
	 * Null until set, so unboxing it to int would throw a NullPointerException.
	 */
	private Integer     status                   ;//状态
	private BigDecimal amountWithTax            = new BigDecimal(0);//含税合计 
	private String  volunCode                ;//企业编码
	private String  barCode                  ;//商品条码
	private BigDecimal innerDiscountWithoutTax  = new BigDecimal(0);// 商品净价不含税优惠总金额
	private String  commFmlyDesc             ;//商品所属类别
	private String  caegoryDesc              ;//类别说明
	private String  taxPre                   ;//税优编码
	private String  goodsTaxNo               ;//商品编码
	private String tenantCode;
	private String tenantName;
	/**
	 * Unlike the other amount fields it has no default, so a new instance reports null here rather
	 * than zero.
	 */
	private BigDecimal discountTotal;
	
	/**
	 * These also default to zero, and nothing here derives either of them from amountWithTax. For
	 * example, after setAmountWithTax(113) the line still reports amountWithoutTax 0 and taxAmount
	 * 0 until callers set them.
	 */
	private BigDecimal amountWithoutTax         = new BigDecimal(0);//不含税金额  
	private BigDecimal taxAmount                = new BigDecimal(0);//税额 
	
	/**
	 * 内卡字段
	 */
	private BigDecimal innerCardWithTax     	= new BigDecimal(0);//净价折扣含税总金额(不享受优惠)
	private BigDecimal innerCardWithoutTax      = new BigDecimal(0);//净价折扣不含税总金额(不享受优惠)
	private BigDecimal innerCardTaxAmount       = new BigDecimal(0);//净价折扣税额(不享受优惠)
	
	/**
	 * 外卡字段
	 */
	private BigDecimal outterCardWithTax    	= new BigDecimal(0);//含税总金额(享受优惠)
	/**
	 * Each card group, inner and outer, holds its with-tax, without-tax and tax amounts as three
	 * separate zero-initialized fields, and setting one does not adjust the others.
	 */
	private BigDecimal outterCardWithoutTax     = new BigDecimal(0);//不含税总金额(享受优惠)
	private BigDecimal outterCardTaxAmount      = new BigDecimal(0);//税额(享受优惠)
	
	/**
	 * 拓展字段
	 */
	private String purchaserId;//购买方纳税人识别号
	/**
	 * Extension values are free-form Strings with no format checks. Even tonnage, below, is a
	 * String rather than a number.
	 */
	private String manufacturerName;//增值税专票厂商名称	
	private String vehicleType;//车辆类型
	private String vehicleBrand;//车辆品牌	
	private String productionArea  ;//产地
	private String vehicleNo ;//车/船/机牌号
	private String certificationNo; //合格证号	
	private String importCertificateNo;//进口证明书号	
	private String commodityInspectionNo   ;//商检单号	
	private String engineNo;//发动机号
	private String tonnage;//吨位
	private String taxPaidProof;//完税证明号
	/**
	 * Null when unset, not zero, so a missing limit and a limit of zero are distinguishable.
	 */
	private Integer maxCapacity; //最大可开数量
	private String chargeTaxAuthorityName    ;//主管税务机关名称
	private String chargeTaxAuthorityCode    ;//主管税务机关代码
	private String contractNo; //合同编号
	
	
	/**
	 * 发票字段
	 */
	private String priceMethod   = "1";          //计价方式 默认价税分离 0 ：价税合一；1：价税分离

	/**
	 * These linkage and audit fields all start null. The times are Strings, so their format is
	 * whatever the caller supplies.
	 */
	private String orderId;     //订单单据id
	private String posNo;       //订单详细id
	private String createdTime; //创建时间
	/**
	 * Integer flags like this one and isValid are null until set, so unboxing them without a check
	 * would throw.
	 */
	private Integer isLock ;    //是否锁定
	private Integer isValid;    //是否有效
	private String creator;     //创建人
	private String modifier; //更新人			
	private String modifiedTime; //更新时间	
	

	/**
	 * Returns "1" on a new instance until setPriceMethod runs. The setter accepts any string,
	 * including null and values other than "0" and "1".
	 */
	public String getPriceMethod() {
		return priceMethod;
	}
	public void setPriceMethod(String priceMethod) {
		this.priceMethod = priceMethod;
	}
	public String getOrderItemNo() {
		return orderItemNo;
	}
	public void setOrderItemNo(String orderItemNo) {
		this.orderItemNo = orderItemNo;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Returns null on a new instance, since the field has no default.
	 */
	public BigDecimal getDiscountTotal() {
		return discountTotal;
	}
	public void setDiscountTotal(BigDecimal discountTotal) {
		this.discountTotal = discountTotal;
	}
	
	
	public String getTenantName() {
		return tenantName;
	}
	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}
	public String getTenantCode() {
		return tenantCode;
	}
	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}
	public BigDecimal getInnerCardWithTax() {
		return innerCardWithTax;
	}
	/**
	 * Amount setters accept null, which replaces the zero default, and the matching getter then
	 * returns null.
	 */
	public void setInnerCardWithTax(BigDecimal innerCardWithTax) {
		this.innerCardWithTax = innerCardWithTax;
	}
	public BigDecimal getInnerCardWithoutTax() {
		return innerCardWithoutTax;
	}
	public void setInnerCardWithoutTax(BigDecimal innerCardWithoutTax) {
		this.innerCardWithoutTax = innerCardWithoutTax;
	}
	public String getContractNo() {
		return contractNo;
	}
	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}
	public String getGoodsTaxNo() {
		return goodsTaxNo;
	}
	public void setGoodsTaxNo(String goodsTaxNo) {
		this.goodsTaxNo = goodsTaxNo;
	}
	public BigDecimal getInnerCardTaxAmount() {
		return innerCardTaxAmount;
	}
	public void setInnerCardTaxAmount(BigDecimal innerCardTaxAmount) {
		this.innerCardTaxAmount = innerCardTaxAmount;
	}
	public BigDecimal getOutterCardWithTax() {
		return outterCardWithTax;
	}
	public void setOutterCardWithTax(BigDecimal outterCardWithTax) {
		this.outterCardWithTax = outterCardWithTax;
	}
	public BigDecimal getOutterCardWithoutTax() {
		return outterCardWithoutTax;
	}
	public void setOutterCardWithoutTax(BigDecimal outterCardWithoutTax) {
		this.outterCardWithoutTax = outterCardWithoutTax;
	}
	public BigDecimal getOutterCardTaxAmount() {
		return outterCardTaxAmount;
	}
	public void setOutterCardTaxAmount(BigDecimal outterCardTaxAmount) {
		this.outterCardTaxAmount = outterCardTaxAmount;
	}
	/**
	 * Returns the stored reference. BigDecimal is immutable, so callers cannot alter it through
	 * that reference, only replace it via setTaxAmount.
	 */
	public BigDecimal getTaxAmount() {
		return taxAmount;
	}
	public void setTaxAmount(BigDecimal taxAmount) {
		this.taxAmount = taxAmount;
	}
	public BigDecimal getAmountWithoutTax() {
		return amountWithoutTax;
	}
	public void setAmountWithoutTax(BigDecimal amountWithoutTax) {
		this.amountWithoutTax = amountWithoutTax;
	}
	/**
	 * Returns null until set, unlike the amount getters, which start at zero.
	 */
	public BigDecimal getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}
	public BigDecimal getOuterDiscountWithoutTax() {
		return outerDiscountWithoutTax;
	}
	public void setOuterDiscountWithoutTax(BigDecimal outerDiscountWithoutTax) {
		this.outerDiscountWithoutTax = outerDiscountWithoutTax;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getTaxPreCon() {
		return taxPreCon;
	}
	public void setTaxPreCon(String taxPreCon) {
		this.taxPreCon = taxPreCon;
	}
	public String getCommDesc() {
		return commDesc;
	}
	public void setCommDesc(String commDesc) {
		this.commDesc = commDesc;
	}
	public String getItemSpec() {
		return itemSpec;
	}
	public void setItemSpec(String itemSpec) {
		this.itemSpec = itemSpec;
	}
	public String getQuantityUnit() {
		return quantityUnit;
	}
	public void setQuantityUnit(String quantityUnit) {
		this.quantityUnit = quantityUnit;
	}
	/**
	 * Returns null until set, so a quantity times unitPrice computation on a fresh line would
	 * throw.
	 */
	public BigDecimal getQuantity() {
		return quantity;
	}
	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}
	public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	public BigDecimal getOuterDiscountTax() {
		return outerDiscountTax;
	}
	public void setOuterDiscountTax(BigDecimal outerDiscountTax) {
		this.outerDiscountTax = outerDiscountTax;
	}
	public BigDecimal getInnerDiscountWithTax() {
		return innerDiscountWithTax;
	}
	public void setInnerDiscountWithTax(BigDecimal innerDiscountWithTax) {
		this.innerDiscountWithTax = innerDiscountWithTax;
	}
	public String getGoodsTaxNoMatch() {
		return goodsTaxNoMatch;
	}
	public void setGoodsTaxNoMatch(String goodsTaxNoMatch) {
		this.goodsTaxNoMatch = goodsTaxNoMatch;
	}
	public String getTaxType() {
		return taxType;
	}
	public void setTaxType(String taxType) {
		this.taxType = taxType;
	}
	public String getZeroTax() {
		return zeroTax;
	}
	public void setZeroTax(String zeroTax) {
		this.zeroTax = zeroTax;
	}
	public BigDecimal getOuterDiscountWithTax() {
		return outerDiscountWithTax;
	}
	public void setOuterDiscountWithTax(BigDecimal outerDiscountWithTax) {
		this.outerDiscountWithTax = outerDiscountWithTax;
	}
	/**
	 * May return null, and unboxing that to a float throws a NullPointerException.
	 */
	public Float getTaxRate() {
		return taxRate;
	}
	public void setTaxRate(Float taxRate) {
		this.taxRate = taxRate;
	}
	public BigDecimal getInnerDiscountTax() {
		return innerDiscountTax;
	}
	public void setInnerDiscountTax(BigDecimal innerDiscountTax) {
		this.innerDiscountTax = innerDiscountTax;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	/**
	 * Returns zero on a new instance, so an unset line reads as a zero amount rather than a
	 * missing one.
	 */
	public BigDecimal getAmountWithTax() {
		return amountWithTax;
	}
	public void setAmountWithTax(BigDecimal amountWithTax) {
		this.amountWithTax = amountWithTax;
	}
	public String getVolunCode() {
		return volunCode;
	}
	public void setVolunCode(String volunCode) {
		this.volunCode = volunCode;
	}
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}
	public BigDecimal getInnerDiscountWithoutTax() {
		return innerDiscountWithoutTax;
	}
	public void setInnerDiscountWithoutTax(BigDecimal innerDiscountWithoutTax) {
		this.innerDiscountWithoutTax = innerDiscountWithoutTax;
	}
	public String getCommFmlyDesc() {
		return commFmlyDesc;
	}
	public void setCommFmlyDesc(String commFmlyDesc) {
		this.commFmlyDesc = commFmlyDesc;
	}
	public String getCaegoryDesc() {
		return caegoryDesc;
	}
	public void setCaegoryDesc(String caegoryDesc) {
		this.caegoryDesc = caegoryDesc;
	}
	public String getTaxPre() {
		return taxPre;
	}
	public void setTaxPre(String taxPre) {
		this.taxPre = taxPre;
	}
	public String getTonnage() {
		return tonnage;
	}
	public void setTonnage(String tonnage) {
		this.tonnage = tonnage;
	}
	public String getCommodityInspectionNo() {
		return commodityInspectionNo;
	}
	public void setCommodityInspectionNo(String commodityInspectionNo) {
		this.commodityInspectionNo = commodityInspectionNo;
	}

	public String getPurchaserId() {
		return purchaserId;
	}
	public void setPurchaserId(String purchaserId) {
		this.purchaserId = purchaserId;
	}
	public String getManufacturerName() {
		return manufacturerName;
	}
	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}
	public String getVehicleType() {
		return vehicleType;
	}
	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}
	public String getVehicleBrand() {
		return vehicleBrand;
	}
	public void setVehicleBrand(String vehicleBrand) {
		this.vehicleBrand = vehicleBrand;
	}
	public String getProductionArea() {
		return productionArea;
	}
	public void setProductionArea(String productionArea) {
		this.productionArea = productionArea;
	}
	public String getVehicleNo() {
		return vehicleNo;
	}
	public void setVehicleNo(String vehicleNo) {
		this.vehicleNo = vehicleNo;
	}
	public String getCertificationNo() {
		return certificationNo;
	}
	public void setCertificationNo(String certificationNo) {
		this.certificationNo = certificationNo;
	}
	public String getImportCertificateNo() {
		return importCertificateNo;
	}
	public void setImportCertificateNo(String importCertificateNo) {
		this.importCertificateNo = importCertificateNo;
	}
	public String getEngineNo() {
		return engineNo;
	}
	public void setEngineNo(String engineNo) {
		this.engineNo = engineNo;
	}
	public String getTaxPaidProof() {
		return taxPaidProof;
	}
	public void setTaxPaidProof(String taxPaidProof) {
		this.taxPaidProof = taxPaidProof;
	}
	/**
	 * Returns null until set.
	 */
	public Integer getMaxCapacity() {
		return maxCapacity;
	}
	public void setMaxCapacity(Integer maxCapacity) {
		this.maxCapacity = maxCapacity;
	}
	public String getChargeTaxAuthorityName() {
		return chargeTaxAuthorityName;
	}
	public void setChargeTaxAuthorityName(String chargeTaxAuthorityName) {
		this.chargeTaxAuthorityName = chargeTaxAuthorityName;
	}
	public String getChargeTaxAuthorityCode() {
		return chargeTaxAuthorityCode;
	}
	public void setChargeTaxAuthorityCode(String chargeTaxAuthorityCode) {
		this.chargeTaxAuthorityCode = chargeTaxAuthorityCode;
	}
	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getPosNo() {
		return posNo;
	}
	public void setPosNo(String posNo) {
		this.posNo = posNo;
	}
	/**
	 * Returns the raw string with no parsing, so ordering or comparing times depends on the
	 * caller's format.
	 */
	public String getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
	/**
	 * Returns null until set, so treat null separately from 0.
	 */
	public Integer getIsLock() {
		return isLock;
	}
	public void setIsLock(Integer isLock) {
		this.isLock = isLock;
	}
	public Integer getIsValid() {
		return isValid;
	}
	public void setIsValid(Integer isValid) {
		this.isValid = isValid;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getModifier() {
		return modifier;
	}
	public void setModifier(String modifier) {
		this.modifier = modifier;
	}
	public String getModifiedTime() {
		return modifiedTime;
	}
	/**
	 * Stores the string as given, and nothing in this class refreshes it when other setters run.
	 */
	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
	

	
}
