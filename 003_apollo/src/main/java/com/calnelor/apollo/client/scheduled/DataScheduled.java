/*
 * Imports spreadsheet rows into EntryNameMatch records once a day and then deletes each processed
 * file. purchaserOrderScheduled checks a fixed .xlsx path and then a fixed .xls path. For each
 * file present it parses the rows with EntryNameMatchService.getAllByExcel, passes them to build,
 * and only then calls deleteFile. build looks each row up by wlmc, sh and ggxh through
 * InvoicePurchaserPushLoggerService, then either updates the single match or inserts a new record.
 */
package com.calnelor.apollo.client.scheduled;

import com.calnelor.apollo.client.service.EntryNameMatchService;
import com.calnelor.apollo.client.service.InvoicePurchaserPushLoggerService;
import com.calnelor.apollo.components.zkh.bean.EntryNameMatch;
import com.calnelor.apollo.components.zkh.util.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class DataScheduled {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private InvoicePurchaserPushLoggerService invoicePurchaserPushLoggerService;


    /**
     * 定时获取进项品名匹配数据
     *
     */
    @Scheduled(cron = "59 59 23 * * ?")
    public void purchaserOrderScheduled() throws Exception {
        // Spring cron fields are second, minute, hour, day, month and weekday, so 59 59 23 runs
        // this every day at 23:59:59.
        logger.info("【***************定时获取进项品名匹配数据***************】");
        String filePath = "/home/data/excel/purchase.xlsx";
        String filePath2 = "/home/data/excel/purchase.xls";

        // Both files share one try block. If the .xlsx fails to parse or save, the .xls is not
        // tried in that run, the exception is only printed, and neither file is deleted because
        // deleteFile comes last.
        try {
            File excel = new File(filePath);
            File excel2 = new File(filePath2);

            if (excel.isFile() && excel.exists()) {
                List<EntryNameMatch> listExcel = EntryNameMatchService.getAllByExcel(filePath);
                build(listExcel);
                deleteFile(filePath);
            }
            if (excel2.isFile() && excel2.exists()) {
                List<EntryNameMatch> listExcel2 = EntryNameMatchService.getAllByExcel(filePath2);
                build(listExcel2);
                deleteFile(filePath2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void build(List<EntryNameMatch> listExcel) {
        for (EntryNameMatch entryNameMatch : listExcel) {
            String wlmc = entryNameMatch.getWlmc();
            String ggxh = entryNameMatch.getGgxh();
            String sh = entryNameMatch.getSh();
            String mm = entryNameMatch.getMm();
            String sku = entryNameMatch.getSku();

            Map map = new HashMap<>();
            map.put("wlmc", wlmc);
            map.put("sh", sh);
            map.put("ggxh", ggxh);

            List<EntryNameMatch> list = invoicePurchaserPushLoggerService.selectByParam(map);

            // Exactly one match updates that row. No match, a null list, or two or more matches
            // all lead to an insert, so a key already stored twice gets a third row.
            if (list != null && list.size() == 1) {
                logger.info("存在就更新" + sku);

                EntryNameMatch entryNameMatch2 = new EntryNameMatch();
                entryNameMatch2.setWlmc(wlmc);
                entryNameMatch2.setGgxh(ggxh);
                entryNameMatch2.setSh(sh);
                entryNameMatch2.setSku(sku);
                if (!Tools.isEmpty(mm)) {
                    entryNameMatch2.setMm(mm);
                }
                // The looked-up id is the only link to the stored row. mm is left null when blank
                // in the sheet.
                entryNameMatch2.setId(list.get(0).getId());

                invoicePurchaserPushLoggerService.updateEntryNameMatch(entryNameMatch2);
            } else {
                logger.info("不存在就添加" + sku);
                EntryNameMatch entryNameMatch2 = new EntryNameMatch();
                entryNameMatch2.setWlmc(wlmc);
                entryNameMatch2.setGgxh(ggxh);
                entryNameMatch2.setSh(sh);
                entryNameMatch2.setSku(sku);
                if (!Tools.isEmpty(mm)) {
                    entryNameMatch2.setMm(mm);
                }
                invoicePurchaserPushLoggerService.saveEntryNameMatch(entryNameMatch2);
            }
        }
    }


    /**
     * 文件删除
     *
     */
    public void deleteFile(String filePath) {
        // The result of delete is not checked, so a file that cannot be removed stays and is
        // imported again on the next run.
        File dest = new File(filePath);
        dest.delete();
    }

}
