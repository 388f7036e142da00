/*
 * Reads and writes business orders. It can find an order by sales bill number, create an order
 * from an incoming sales bill main record, and change compare status. Every status update except
 * updateCompareSameByIds matches on the row's current status. A call therefore changes nothing
 * when the order is not in the expected old status, so callers can try several transitions one
 * after another.
 */
package com.calnelor.local.land.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.crc.openapi.domain.SalesBillMain;
import com.calnelor.local.land.converters.BillConverter;
import com.calnelor.local.land.entity.BaseEntity;
import com.calnelor.local.land.entity.BizOrder;
import com.calnelor.local.land.enums.CompareStatus;
import com.calnelor.local.land.mapper.BizOrderMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 业务单 服务实现类
 * </p>
 */
@Service
public class BizOrderService extends ServiceImpl<BizOrderMapper, BizOrder> {

    private final BillConverter billConverter;

    public BizOrderService(BillConverter billConverter) {
        this.billConverter = billConverter;
    }

    /**
     * Returns null when no row matches; MyBatis-Plus one() throws if more than one row has the
     * same bill number.
     */
    public BizOrder bySalesBillNo(String billNo) {
        return lambdaQuery().eq(BizOrder::getSalesbillNo, billNo)
                .one();
    }

    /**
     * Maps the incoming main record to an order entity and returns the id that is read back from
     * that entity after saving.
     */
    public Long save(SalesBillMain salesBillMain) {
        BizOrder bizOrder = billConverter.map(salesBillMain);
        bizOrder.insert();
        this.save(bizOrder);
        return bizOrder.getId();
    }

    /**
     * Has no status condition: it sets _1 on every listed id, whatever its current status.
     */
    public void updateCompareSameByIds(List<Long> ids) {
        lambdaUpdate().set(BizOrder::getCompareStatus, CompareStatus._1.getCode())
                .in(BizOrder::getId, ids)
                .update();
    }

    public void updateCompareStatusById(Long id, CompareStatus newStatus, CompareStatus oldStatus) {
        lambdaUpdate().set(BizOrder::getCompareStatus, newStatus.getCode())
                .eq(BaseEntity::getId, id)
                .eq(BizOrder::getCompareStatus, oldStatus.getCode())
                .update();
    }

    /**
     * Same as the four-argument form with no message, so the message column is not changed.
     */
    public void updateCompareStatusBySalesBillNo(String salesBillNo, CompareStatus newStatus, CompareStatus oldStatus) {
        this.updateCompareStatusBySalesBillNo(salesBillNo, newStatus, oldStatus, null);
    }

    public void updateCompareStatusBySalesBillNo(
            String salesBillNo,
            CompareStatus newStatus,
            CompareStatus oldStatus,
            String message
    ) {
        // The message column is written only when the message is not blank; a null or whitespace
        // message leaves it unchanged.
        lambdaUpdate().set(BizOrder::getCompareStatus, newStatus.getCode())
                .set(StringUtils.isNotBlank(message), BizOrder::getMessage, message)
                .eq(BizOrder::getSalesbillNo, salesBillNo)
                .eq(BizOrder::getCompareStatus, oldStatus.getCode())
                .update();
    }




}
