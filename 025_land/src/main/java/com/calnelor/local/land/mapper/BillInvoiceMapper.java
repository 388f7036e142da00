package com.calnelor.local.land.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.calnelor.local.land.entity.BillInvoice;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 业务单-销方发票号码&代码 vm_bill_invoice Mapper 接口
 * </p>
 */
@Mapper
public interface BillInvoiceMapper extends BaseMapper<BillInvoice> {

}
