package com.calnelor.apollo.components.zkh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.calnelor.apollo.client.scheduled.DataScheduled;
import com.calnelor.apollo.client.service.InvoicePurchaserPushLoggerService;
import com.calnelor.apollo.components.zkh.bean.EntryNameMatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Nightly import of /home/data/excel/purchase.xlsx into entry_name_match.
 */
class DataScheduledTest extends ZkhTestSupport {

    @Autowired
    DataScheduled dataScheduled;
    @Autowired
    InvoicePurchaserPushLoggerService invoicePurchaserPushLoggerService;

    @Test
    void importUpdatesMatchesAndAddsTheRest() throws Exception {
        String n = uid();
        invoicePurchaserPushLoggerService.saveEntryNameMatch(new EntryNameMatch("OLD", "手套" + n, "L", "", "9155"));
        File file = new File("/home/data/excel/purchase.xlsx");
        file.getParentFile().mkdirs();
        try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = book.createSheet("Sheet1");
            String[][] rows = {{"id", "sku", "wlmc", "ggxh", "mm", "sh"},
                    {"1", "NEW", "手套" + n, "L", "M9", "9155"},
                    {"2", "SKU2", "口罩" + n, "N95", "", "9155"},
                    {"3", "", "无SKU" + n, "", "", "9155"}};
            for (int i = 0; i < rows.length; i++) {
                Row row = sheet.createRow(i);
                for (int j = 0; j < rows[i].length; j++) {
                    row.createCell(j).setCellValue(rows[i][j]);
                }
            }
            book.write(out);
        }

        dataScheduled.purchaserOrderScheduled();

        assertFalse(file.exists());
        assertEquals("NEW/M9", jdbc.queryForObject("select concat(sku, '/', mm) from entry_name_match where wlmc = ?", String.class, "手套" + n));
        assertEquals("SKU2", jdbc.queryForObject("select sku from entry_name_match where wlmc = ?", String.class, "口罩" + n));
        assertEquals(0, jdbc.queryForObject("select count(*) from entry_name_match where wlmc = ?", Integer.class, "无SKU" + n));
    }

    @Test
    void rowWithEmptyCellsDoesNotLoseTheFile() throws Exception {
        String n = uid();
        File file = new File("/home/data/excel/purchase.xlsx");
        file.getParentFile().mkdirs();
        try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = book.createSheet("Sheet1");
            String[][] rows = {{"id", "sku", "wlmc", "ggxh", "mm", "sh"},
                    {"1", "SKU1", "手套" + n, null, null, "9155"},
                    {"2", "SKU2", "口罩" + n, "N95", "", "9155"}};
            for (int i = 0; i < rows.length; i++) {
                Row row = sheet.createRow(i);
                for (int j = 0; j < rows[i].length; j++) {
                    if (rows[i][j] != null) {
                        row.createCell(j).setCellValue(rows[i][j]);
                    }
                }
            }
            book.write(out);
        }

        dataScheduled.purchaserOrderScheduled();

        assertFalse(file.exists());
        assertEquals("SKU1", jdbc.queryForObject("select sku from entry_name_match where wlmc = ?", String.class, "手套" + n));
        assertEquals("SKU2", jdbc.queryForObject("select sku from entry_name_match where wlmc = ?", String.class, "口罩" + n));
    }
}
