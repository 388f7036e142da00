/*
 * Persists and reads the order detail lines of business bills, tied to their bill by the ywdId
 * column. saveBatch turns incoming sales bill details into entities through BillConverter, given
 * the bill id and number, before a batch insert, and the other helpers query or delete by one bill
 * id or a list of them.
 */
package com.calnelor.local.land.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.local.crc.openapi.domain.SalesBillDetails;
import com.calnelor.local.land.converters.BillConverter;
import com.calnelor.local.land.entity.OrderDetail;
import com.calnelor.local.land.mapper.OrderDetailMapper;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 业务订单明细
 */
@Service
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class OrderDetailService extends ServiceImpl<OrderDetailMapper, OrderDetail> {

    private final BillConverter billConverter;

    /**
     * Conversion and insert share one transaction, so a failed insert leaves no partial set of
     * details.
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveBatch(Long billId, String billNo, List<SalesBillDetails> salesBillDetails) {
        List<OrderDetail> orderDetails = billConverter.mapItem(billId, billNo, salesBillDetails);
        saveBatch(orderDetails);
    }

    public List<OrderDetail> byBillId(Long billId) {
        return lambdaQuery().eq(OrderDetail::getYwdId, billId).list();
    }

    public void removeByBillIds(List<Long> billId) {
        lambdaUpdate().in(OrderDetail::getYwdId, billId).remove();
    }

    public List<OrderDetail> byBillIds(List<Long> ids) {
        return lambdaQuery().in(OrderDetail::getYwdId, ids).list();
    }
}
