package com.calnelor.local.land.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * 业务单-销方发票号码&代码
 */
@Data
@TableName("vm_bill_invoice")
public class BillInvoice {

    @TableId("id")
    private Long id;

    /**
     * 业务单号
     */
    @TableField("bizOrderNo")
    private String bizOrderNo;

    /**
     * 业务单Id
     */
    @TableField("iywd_id")
    private String iywdId;

    /**
     * 发票号码
     */
    @TableField("invoiceNo")
    private String invoiceNo;

    /**
     * 发票代码
     */
    @TableField("invoiceCode")
    private String invoiceCode;
}
