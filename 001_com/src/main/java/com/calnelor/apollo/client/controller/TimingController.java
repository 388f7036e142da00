/*
 * Runs three scheduled jobs against PurchaserInvoiceResultDao, fetching the DAO from the Spring
 * context by name on each run. doJobSend reads pending rows and submits one
 * PurchaserInvoiceSendErpThread per row to GLPService.purchaserInvoicePushExecutor. doJobSync
 * passes the ids of rows the DAO reports as pushed to its history update. doJobDelete runs at
 * 00:10:00 each day and deletes history using the cut-off from DateUtil.getSpecifyDate(-3).
 */
package com.calnelor.apollo.client.controller;

import com.calnelor.apollo.client.GLPConfig;
import com.calnelor.apollo.client.dao.PurchaserInvoiceResultDao;
import com.calnelor.apollo.client.service.GLPService;
import com.calnelor.apollo.client.utils.DateUtil;
import com.calnelor.apollo.client.utils.SpringContextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class TimingController {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Reassigned from the Spring context at the start of each job instead of being injected.
     */
    private PurchaserInvoiceResultDao purchaserInvoiceResultDao=null;

    /**
     * @Description: 定时任务，调用JDE进项发票回传接口
     * 每5s执行一次
     **/
    @Scheduled(fixedDelay = 5000, initialDelay = 5000)
    public void doJobSend() {
        purchaserInvoiceResultDao=(PurchaserInvoiceResultDao) SpringContextUtil.getBean("purchaserInvoiceResultDao");
        List<Map<String, Object>> purchaserInvoiceResult = purchaserInvoiceResultDao.findPurchaserInvoiceResult();
        // fixedDelay counts 5000 ms from the end of one run to the start of the next, and this
        // loop sleeps SLEEP ms for each row. With 10 rows and SLEEP 100, a run lasts about one
        // second before the next five-second wait begins.
        for (int i = 0; i <purchaserInvoiceResult.size(); i++) {
            Map<String, Object> map = purchaserInvoiceResult.get(i);
            // invoice_no is read outside the try, so a row without it throws out of the method and
            // leaves the remaining rows until the next run.
            String invoiceNo = map.get("invoice_no").toString();
            try{
                // This sleep runs on the scheduler thread between submits; a failed parse or a
                // rejected submit skips only this row.
                Thread.sleep(Integer.parseInt(GLPConfig.SLEEP));
                GLPService.purchaserInvoicePushExecutor.submit(new PurchaserInvoiceSendErpThread(map));
            }catch(Exception e){
                logger.error("[{}]定时调用JDE接口失败;{}", invoiceNo, e);
            }
        }

    }

    /**
     * @Description:  推送完成的备份到历史库
     **/
    @Scheduled(fixedDelay = 10000, initialDelay = 5000)
    public void doJobSync() {
        // Collects every id the DAO returns as pushed and passes them in a single call; an empty
        // result skips the history update.
        try{
            List<Long> ids = new ArrayList<Long>();
            purchaserInvoiceResultDao=(PurchaserInvoiceResultDao) SpringContextUtil.getBean("purchaserInvoiceResultDao");
            List<Map<String, Object>> purchaserInvoiceResultByIsPush = purchaserInvoiceResultDao.findPurchaserInvoiceResultByIsPush();
            purchaserInvoiceResultByIsPush.stream().forEach(item -> {
                Long id = Long.parseLong(item.get("id").toString());
                ids.add(id);
            });
            if (ids.size() > 0) {
                purchaserInvoiceResultDao.updatePurchaserInvoiceResultHistory(ids);
            }
        }catch (Exception e){
            logger.error("推送完成的备份到历史库失败;{}", e);
        }
    }

    /**
     * @Description: 每天删除3个月前的历史数据
     **/
    @Scheduled(cron = "0 10 0 * * ?")
    public void doJobDelete(){

        try {
            // The cut-off is recomputed on each daily run and passed straight to the DAO's delete.
            String specifyDate = DateUtil.getSpecifyDate(-3);
            purchaserInvoiceResultDao=(PurchaserInvoiceResultDao) SpringContextUtil.getBean("purchaserInvoiceResultDao");
            purchaserInvoiceResultDao.deletePurchaserInvoiceResultHistory(specifyDate);
        } catch (Exception e) {
            logger.error("删除3个月之前的历史数据失败;{}", e);
        }
    }

}
