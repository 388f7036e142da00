/*
 * Holds a pre-made invoice as a plain serializable data record: one header object with buyer,
 * seller, amount, status and delivery fields, plus a list of line items. Lombok generates the
 * accessors, equals, hashCode and toString for all three classes, so the code has no logic of its
 * own and values move in and out only through setters and getters. Each item has a pre-invoice id
 * and source-bill references, but nothing here links them to the header's id or checks them
 * against it, so callers must keep header and items in step.
 */
package com.calnelor.local.crc.feedback.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

@Data
public class PrefabricatedInvoice implements Serializable {

    /**
     * May be null, since nothing here sets it; the generated equals treats two null headers as
     * equal.
     */
    private PreInvoiceMain preInvoiceMain;
    /**
     * One list holds every line item despite the singular name. Equality follows List.equals, so
     * order matters: lists [A, B] and [B, A] make two invoices unequal, and a null list is not
     * equal to an empty one.
     */
    private List<PreInvoiceItem> preInvoiceItem;

    /**
     * callSuper = false makes equals and hashCode use only the fields declared in this class, and
     * the superclass is Object. Two headers with the same values are therefore equal even if they
     * are different objects. The class is static, so serializing it does not pull in an instance
     * of the enclosing class.
     */
    @EqualsAndHashCode(callSuper = false)
    @Data
    public static class PreInvoiceMain implements Serializable {


        /**
         * 主键ID
         */
        private Long id;
        /**
         * 批次Id
         */
        private Long batchNo;
        /**
         * 外部批次Id
         */
        private Long outBatchNo;
        /**
         * 客户号
         */
        private String customerNo;
        /**
         * 发票代码
         */
        private String invoiceCode;
        /**
         * 发票号码
         */
        private String invoiceNo;
        /**
         * 系统来源
         */
        private String systemOrig;
        /**
         * 原票号
         */
        private String salesbillNo;
        /**
         * 源票主键Id
         */
        private Long salesbillId;
        /**
         * 租户id
         */
        private Long purchaserTenantId;
        /**
         * 集团ID
         */
        private Long purchaserGroupId;
        /**
         * 公司ID
         */
        private Long purchaserId;
        /**
         * 购方公司代码
         */
        private String purchaserNo;
        /**
         * 购方名称
         */
        private String purchaserName;
        /**
         * 购方税号
         */
        private String purchaserTaxNo;
        /**
         * 购方电话
         */
        private String purchaserTel;
        /**
         * 购方地址
         */
        private String purchaserAddress;
        /**
         * 购方银行名称
         */
        private String purchaserBankName;
        /**
         * 购方银行账号
         */
        private String purchaserBankAccount;
        /**
         * 租户id
         */
        private Long sellerTenantId;
        /**
         * 集团Id
         */
        private Long sellerGroupId;
        /**
         * 销售方公司代码
         */
        private String sellerNo;
        /**
         * 销售方税号
         */
        private String sellerTaxNo;
        /**
         * 销售方名称
         */
        private String sellerName;
        /**
         * 销售方联系电话
         */
        private String sellerTel;
        /**
         * 销售方地址
         */
        private String sellerAddress;
        /**
         * 销售方银行名称
         */
        private String sellerBankName;
        /**
         * 销售方银行账号
         */
        private String sellerBankAccount;
        /**
         * 销售方公司Id
         */
        private Long sellerId;
        /**
         * 发票类型
         */
        private String invoiceType;
        /**
         * 业务单据类型
         */
        private String businessBillType;
        /**
         * 原票类型
         */
        private String salesbillType;
        /**
         * 开票日期
         */
        private String paperDrawDate;
        /**
         * 开票机号
         */
        private String machineCode;
        /**
         * 检验码
         */
        private String checkCode;
        /**
         * 金额
         */
        private String amountWithoutTax;
        /**
         * 税额
         */
        private BigDecimal taxAmount;
        /**
         * 价税合计
         */
        private BigDecimal amountWithTax;
        /**
         * 税率
         */
        private String taxRate;
        /**
         * 备注
         */
        private String remark;
        /**
         * 收款人
         */
        private String cashierName;
        /**
         * 复核人
         */
        private String checkerName;
        /**
         * 开票人
         */
        private String invoicerName;
        /**
         * 原发票电子签名
         */
        private String electronicSignature;
        /**
         * 发票价务状态，发票状态
         */
        private String status;
        /**
         * 手工标记 0 为机器 1 为手工拆票 2 手工补票
         */
        private String modifyMark;
        /**
         * 锁票标记
         */
        private String lockFlag;
        /**
         * 发票红蓝标记
         */
        private String redFlag;
        /**
         * 拆票规则ID
         */
        private Long ruleId;
        /**
         * 业务规则主体ID
         */
        private Long sysOrgId;
        /**
         * 原发票号码
         */
        private String originInvoiceNo;
        /**
         * 原发票代码
         */
        private String originInvoiceCode;
        /**
         * 原发票种类
         */
        private String originInvoiceType;
        /**
         * 原发票开票日期/红字确认日期
         */
        private String originPaperDrawDate;
        /**
         * 红字信息表编号
         */
        private String redNotificationNo;
        /**
         * 收票人邮箱
         */
        private String receiveUserEmail;
        /**
         * 收票人手机号
         */
        private String receiveUserTel;
        /**
         * 发票电子签名
         */
        private String invoiceSignature;
        /**
         * 创建时间
         */
        private Long createTime;
        /**
         * 修改时间
         */
        private Long updateTime;
        /**
         * 创建人
         */
        private String createUserId;
        /**
         * 创建人名称
         */
        private String createUserName;
        /**
         * 更新人
         */
        private String updateUserId;
        /**
         * 特殊发票标记（0：普票；1：卷式发票；2固定税率；3铁路发票等;
         */
        private String specialInvoiceFlag;
        /**
         * 是否显示不含税价和数量：1:显示;0:不显示
         */
        private String displayPriceQuality;
        /**
         * 销方清单附件
         */
        private String saleListFileFlag;
        /**
         * 清单发票版本
         */
        private String templateVersion;
        /**
         * 清单简称
         */
        private String listGoodsName;
        /**
         * 合并方式
         */
        private String mergeType;
        /**
         * The ext1 to ext25 fields are free-form strings with no meaning assigned here. They still
         * take part in equals, hashCode and toString, so a value stored in any one of them makes
         * two otherwise equal headers unequal.
         */
        private String ext1;
        private String ext2;
        private String ext3;
        private String ext4;
        private String ext5;
        private String ext6;
        private String ext7;
        private String ext8;
        private String ext9;
        private String ext10;
        private String ext11;
        private String ext12;
        private String ext13;
        private String ext14;
        private String ext15;
        private String ext16;
        private String ext17;
        private String ext18;
        private String ext19;
        private String ext20;
        private String ext21;
        private String ext22;
        private String ext23;
        private String ext24;
        /**
         * The header has 25 extension fields and the item has only 20, so copying extension values
         * by index from header to item must stop at ext20.
         */
        private String ext25;
        /**
         * 收票人
         */
        private String addressee;
        /**
         * 收票人电话
         */
        private String addresseeTel;
        /**
         * 收票人地址(省)
         */
        private String addresseeProvince;
        /**
         * 收票人地址(市)
         */
        private String addresseeCity;
        /**
         * 收票人地址(区县)
         */
        private String addresseeCounty;
        /**
         * 收件地址
         */
        private String direction;
        /**
         * 物流承运公司
         */
        private String  logisticRemark;
        /**
         * 收票公司编号
         */
        private String addresseeComp;
        /**
         * 收票邮编
         */
        private String addresseePost;
        /**
         * 来源类型
         */
        private String systemOrigType;
        /**
         * 开票来源标记 0 为页面开票 1 为接口开票
         */
        private String processFlag;
        /**
         * 来源描述
         */
        private String processRemark;
        /**
         * 折扣费率
         */
        private String discountRate;
        /**
         * 开票原因
         */
        private String makingReason;
        /**
         * 制作类型
         */
        private String makeType;
        /**
         * 发票类别
         */
        private String invoiceKind;
        /**
         * 纸票源 0数电票无纸化，1纸票拍照
         */
        private String taxInvoiceSource;
        /**
         * No meaning or allowed values are given for this string here; it is carried as free text
         * and counts toward equality like every other field.
         */
        private String channel;
        /**
         * 全电发票代码
         */
        private String allElectricInvoiceNo;
        /**
         * 备注信息
         */
        private String extRemark;
        /**
         * 发票来源
         */
        private String invoiceFrom;
        /**
         * Kept as a plain string with no documented codes here, so any check on its value must
         * come from the code that reads it.
         */
        private String purchaserType;
        /**
         * 可疑标记（0:正常;1：可疑）
         */
        private String suspectedFlag;
        /**
         * 消息通知单状态
         */
        private String redNotificationFlag;

    }

    /**
     * Like the header, equality covers only the fields declared in this class. hashCode changes
     * whenever a setter changes a field, so an item stored in a HashSet or used as a HashMap key
     * and then modified may no longer be found.
     */
    @EqualsAndHashCode(callSuper = false)
    @Data
    public static class PreInvoiceItem implements Serializable {

        /**
         * The row's own id is separate from preInvoiceId, which points at the header. Two unsaved
         * items with null ids and identical other fields count as equal, so a set would keep only
         * one of them.
         */
        private Long id;
        /**
         * 预制发票ID
         */
        private Long preInvoiceId;
        /**
         * 商品代码
         */
        private String goodsTaxNo;
        /**
         * 商品名称
         */
        private String cargoName;
        /**
         * 物料编号
         */
        private String cargoCode;
        /**
         * 规格型号
         */
        private String itemSpec;
        /**
         * 单价
         */
        private String unitPrice;
        /**
         * 数量
         */
        private String quantity;
        /**
         * 数量单位
         */
        private String quantityUnit;
        /**
         * 税率
         */
        private BigDecimal taxRate;
        /**
         * 金额
         */
        private String amountWithoutTax;
        /**
         * 税额
         */
        private BigDecimal taxAmount;
        /**
         * 含税金额
         */
        private BigDecimal amountWithTax;
        /**
         * 折扣费率
         */
        private String discountRate;
        /**
         * 不含税金额
         */
        private String discountWithoutTax;
        /**
         * 含税金额
         */
        private BigDecimal discountWithTax;
        /**
         * 税额
         */
        private BigDecimal discountTax;
        /**
         * 浮动金额
         */
        private String floatingAmount;
        /**
         * 0:正常行 1:折扣行 2:被折扣行
         */
        private String taxItem;
        /**
         * 税收分类编码
         */
        private String goodsNoVer;
        /**
         * 是否享受优惠政策 0-不享受 1-享受
         */
        private String taxPre;
        /**
         * 享受优惠政策内容代码 taxPre为1时，此栏必填
         */
        private String taxPreCon;
        /**
         * 0=非零税率 1=免税 2=不征收 3=普通零税率(出口退税) 4=简易征收 5=免抵退
         */
        private String zeroTax;
        /**
         * 扣除额
         */
        private String deduction;
        /**
         * 差额标记（0 普通项目；1 差额行）
         */
        private String discountFlag;
        /**
         * 含税价为得要减去单元格(10,11)为0,否则减去单元格10的值，不征收为1，征收为空
         */
        private String priceMethod;
        /**
         * 打印内容格式
         */
        private String printContentFlag;
        /**
         * 商品项目类型：0-单体商品 1-组合商品 2-复合商品 3-组合商品明细
         */
        private String itemTypeCode;

        /**
         * 创建时间
         */
        private Long createTime;
        /**
         * 修改时间
         */
        private Long updateTime;
        /**
         * 创建人
         */
        private String createUserId;
        /**
         * 更新人
         */
        private String updateUserId;
        /**
         * 扩展字段
         */
        private String ext1;
        /**
         * ext2 to ext20 continue the extension strings with no per-field meaning. They follow the
         * same equality rules as the header's extension fields, but there are five fewer of them.
         */
        private String ext2;
        private String ext3;
        private String ext4;
        private String ext5;
        private String ext6;
        private String ext7;
        private String ext8;
        private String ext9;
        private String ext10;
        private String ext11;
        private String ext12;
        private String ext13;
        private String ext14;
        private String ext15;
        private String ext16;
        private String ext17;
        private String ext18;
        private String ext19;
        private String ext20;
        /**
         * 34为发票从底层系统上传时可能存在电子发票发票号码换成纸质发票
         */
        private String  modifyMark;
        /**
         * 关联源票
         */
        private Long salesbillId;
        /**
         * 关联源票
         */
        private Long salesbillItemId;
        /**
         * 关联源票
         */
        private String salesbillNo;
        /**
         * 关联源票行
         */
        private String salesbillItemNo;

        /**
         * The row number is a String, so sorting items by this value alone puts "10" before "9";
         * it has to be parsed as a number first if the order must follow numeric row sequence.
         */
        private String rowNum;
    }
}
