/*
 * Reads the sheet named Sheet1 of an .xls or .xlsx file into EntryNameMatch objects. Only data
 * rows whose sku, wlmc and sh are all non-blank are kept. The method is static on an interface, so
 * it is called as EntryNameMatchService.getAllByExcel.
 */
package com.calnelor.apollo.client.service;

import com.calnelor.apollo.components.zkh.bean.EntryNameMatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public interface EntryNameMatchService {

    /**
     * @Description: Excel转维护数据库文件
     * @param file
     */
    static List<EntryNameMatch> getAllByExcel(String file) {
        List<EntryNameMatch> list = new ArrayList<>();

        try {
            File file2 = new File(file);

            try (InputStream in = new FileInputStream(file2)) {

                Workbook rwb = null;
                rwb = WorkbookFactory.create(in);

                // getSheet returns null when no sheet has this exact name, and getRow(0) is null
                // without a header row; in either case the next line throws.
                Sheet rs = rwb.getSheet("Sheet1");// 依赖默认的表名
                int clos = rs.getRow(0).getPhysicalNumberOfCells();
                int rows = rs.getLastRowNum();
                System.out.println("clos:" + clos + " rows:" + rows);
                // getLastRowNum is the zero-based index of the last row. With a header and three
                // data rows it returns 3, so i runs 1, 2, 3 and skips the header.
                for (int i = 1; i <= rows; i++) {
                    // Setting every cell to string type lets getStringCellValue read numeric
                    // cells, which would otherwise throw. This is repeated on each outer pass.
                    for (Row row : rs) {
                        for (Cell cell : row) {
                            cell.setCellType(CellType.STRING);
                        }
                    }
                    Row dataRow = rs.getRow(i);
                    if (dataRow == null) {
                        continue;
                    }
                    // Columns are read by position: 0 id, 1 sku, 2 wlmc, 3 ggxh, 4 mm, 5 sh. A
                    // missing cell reads as an empty string.
                    int j = 0;
                    String id = dataRow.getCell(j++, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).getStringCellValue();
                    String sku = dataRow.getCell(j++, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).getStringCellValue();
                    String wlmc = dataRow.getCell(j++, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).getStringCellValue();
                    String ggxh = dataRow.getCell(j++, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).getStringCellValue();
                    String mm = dataRow.getCell(j++, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).getStringCellValue();
                    String sh = dataRow.getCell(j++, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK).getStringCellValue();
                    if (StringUtils.isBlank(sku) || StringUtils.isBlank(wlmc) || StringUtils.isBlank(sh)) {
                    } else {
                        list.add(new EntryNameMatch(sku,wlmc,ggxh,mm,sh));
                        System.out.println("id:" + id + "SKU:" + sku);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is rethrown wrapped, so the caller gets no partial list.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return list;
    }
}
