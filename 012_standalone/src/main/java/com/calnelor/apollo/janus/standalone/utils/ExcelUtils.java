/*
 * Loads route definitions from an xlsx file by streaming every sheet row by row. The first row of
 * each sheet is treated as a header. Every later row yields a route from its first three columns,
 * read as route id, path and url.
 */
package com.calnelor.apollo.janus.standalone.utils;

import com.monitorjbl.xlsx.StreamingReader;
import com.calnelor.apollo.janus.standalone.dto.RouteDTo;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelUtils {

    private static final Logger log = LoggerFactory.getLogger(ExcelUtils.class);

    public static List<RouteDTo> readFile(String filePath) {
        List<RouteDTo> routes = new ArrayList<>();
        long begin = System.currentTimeMillis();
        File file = new File(filePath);
        Workbook wb = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Streaming keeps only 10 rows and a 1024-byte buffer in memory, so a large file is
            // never loaded whole.
            wb = StreamingReader.builder().rowCacheSize(10).bufferSize(1024).open(fis);
            int numberOfSheets = wb.getNumberOfSheets();
            for (int x = 0; x < numberOfSheets; x++) {
                Sheet sheet = wb.getSheetAt(x);
                int i = 0;
                for (Row row : sheet) {
                    i++;
                    // 跳过表头行
                    if (i == 1) continue;
                    // Missing cells count as blank and give empty strings. A cell that does not
                    // hold text makes getStringCellValue throw, which ends the read.
                    String cell1 = row.getCell(0, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).getStringCellValue();
                    String cell2 = row.getCell(1, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).getStringCellValue();
                    String cell3 = row.getCell(2, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).getStringCellValue();
                    RouteDTo routeDTo = new RouteDTo();
                    routeDTo.setRoute_id(cell1);
                    routeDTo.setPath(cell2);
                    routeDTo.setUrl(cell3);
                    routes.add(routeDTo);
                }
            }
        } catch (Exception e) {
            // Any failure is logged with its stack trace, and the routes read so far are still
            // returned, so the list may be partial.
            log.error("readData error file: {},\n errormsg :{} ", file.getAbsolutePath(), ErrorUtils.getStackMsg(e));
        } finally {
            // The workbook is closed before the stream it was opened from. Each close logs its own
            // failure, so the other close still runs.
            if (wb != null) {
                try {
                    wb.close();
                } catch (Exception e) {
                    log.error(ErrorUtils.getStackMsg(e));
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    log.error(ErrorUtils.getStackMsg(e));
                }
            }
            log.info("readData finally  file:{},耗时:{}ms", file.getName(), (System.currentTimeMillis() - begin));
        }
        return routes;
    }
}
